/*
 * Collects products and a typed quantity for each one, then posts them to the server one at a
 * time. Picking a name from DataManager.GABUNGAN adds a row with its code from DataManager.KODE
 * and a quantity field. Send copies the codes and quantities into the parallel arrays products and
 * QLTs, then starts InserOOS at parInput 1. Each task posts index parInput - 1 to the same
 * endpoint used for out-of-stock reports, with flag "SA". On success it chains a new task until
 * parInput equals jumlahInput, then clears the rows. The first task creates the progress dialog,
 * and the task that ends the chain dismisses it.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SAActivity extends Activity {
	private Context ctx;
	private Button buttonSend;
	private ProgressDialog pDialog;
	private SessionManager session;
	/**
	 * Parallel arrays indexed by row order at Send time: a product code and its quantity text
	 * share an index.
	 */
	private String[] products,QLTs;
	int parInput = 1;
	int jumlahInput = 0;
	/**
	 * Never assigned here, so tgl_kosong is always sent empty.
	 */
	private String tglKosong = "";
	private ArrayList<ItemProduct> item_product = new ArrayList<ItemProduct>();

	private LinearLayout LV;
	private LayoutInflater mInflater;

	private void ClearLL() {
		LV.removeAllViews();
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_so);
		ctx = this;
		session = new SessionManager(ctx);

		List<String> wordList = new ArrayList<String>();
		Collections.addAll(wordList, DataManager.GABUNGAN);

		AutoCompleteAdapter adapter = new AutoCompleteAdapter(ctx,
				android.R.layout.simple_dropdown_item_1line,
				android.R.id.text1, wordList);

		final AutoCompleteTextView acTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		acTextView.setHint("Cari Product ");
		LV = (LinearLayout) findViewById(R.id.listView1);
		mInflater = LayoutInflater.from(ctx);

		setAdapter(null, null);

		// set the adapter
		acTextView.setThreshold(1);
		acTextView.setAdapter(adapter);

		acTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String selected = (String) parent
								.getItemAtPosition(position);
						// The filtered position is mapped back through the text. With duplicate
						// names, indexOf returns the first match, so that entry's KODE is used.
						int pos = Arrays.asList(DataManager.GABUNGAN).indexOf(selected);
						String ida = DataManager.KODE[pos];

						setAdapter(selected, ida);

						acTextView.setText("");
					}
				});

		final Drawable x = getResources().getDrawable(
				android.R.drawable.ic_delete); // clear icon from the standard android images

		// Clears the text when a finger lifts within the icon-width strip inside the right
		// padding, and only if a right compound drawable is set. Returning false keeps normal
		// touch handling.
		acTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (acTextView.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				if (event.getX() > acTextView.getWidth()
						- acTextView.getPaddingRight() - x.getIntrinsicWidth()) {
					acTextView.setText("");
				}
				return false;
			}
		});
		
		buttonSend = (Button) findViewById(R.id.button1);
		buttonSend.setText("SEND DATA");
		buttonSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both arrays are sized from the same child count so their indexes stay aligned
				// with the rows.
				products = new String[LV.getChildCount()];
				QLTs = new String[LV.getChildCount()];
			
				for (int n = 0; n < LV.getChildCount(); n++) {
					
					EditText sw = (EditText) LV.getChildAt(n).findViewById(
							R.id.etQLT);
					
					TextView tc = (TextView) LV.getChildAt(n).findViewById(
							R.id.code);

					products[n] = tc.getText().toString().trim();
					// Whatever text is in the quantity field is sent after trimming, including an
					// empty string.
					QLTs[n] = sw.getText().toString().trim();

				}

				// Resetting to 1 restarts the chain at the first row and makes onPreExecute show a
				// fresh dialog.
				parInput = 1;
				jumlahInput = LV.getChildCount();
				// nothing to send when no product was added
				if (jumlahInput > 0) {
					new InserOOS().execute();
				}

			}
		});
		
		
	}
	
	/**
	 * Adds a row only when both name and code are non-null, so the call from onCreate with nulls
	 * is a no-op. Rows here have no switch, so tapping the name is the only way to remove one.
	 */
	private void setAdapter(final String GAB, String CODE) {
		if (GAB != null && CODE != null) {
			final View convertView = mInflater.inflate(R.layout.adapter_sa_so,
					null);

			final TextView txtTEXT = (TextView) convertView
					.findViewById(R.id.textView1);
			final TextView txtCODE = (TextView) convertView
					.findViewById(R.id.code);
			txtTEXT.setText(GAB);
			txtCODE.setText(CODE);
			
			txtTEXT.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertt;
		    		alertt = new AlertDialog.Builder(ctx);
		            alertt.setTitle("DELETE PRODUK");
		            alertt.setMessage("Anda yakin akan delete produk "+ GAB +" ?");
		            alertt.setPositiveButton("YA, HAPUS", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	LV.removeView(convertView);
		                }
		            });
		            alertt.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	
		                }
		            });
		            alertt.show();
				}
			});
			
			LV.addView(convertView);
		}

	}
	
	public class InserOOS extends AsyncTask<String, String, String> {
		/** * Before starting background thread Show Progress Dialog ** */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Later tasks in the chain have parInput above 1 and reuse the dialog the first task
			// created.
			if (parInput == 1) {
				pDialog = new ProgressDialog(ctx);
				pDialog.setMessage("Sending Data ...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		/** * getting All data >from Url ** */
		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				final String url = "http://" + getString(R.string.url) + "/"
						+ getString(R.string.folder) + "/InsertOOS.php";
				final String TAG_SUCCESS = "success";

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idb_5436", session.getIdPrinciple()));
				params.add(new BasicNameValuePair("outlet", session.getIDOutlet()));
				params.add(new BasicNameValuePair("product", products[parInput - 1]));
				params.add(new BasicNameValuePair("tgl_kosong", tglKosong));
				params.add(new BasicNameValuePair("id_user", session.getIdUser()));
				// Unlike the out-of-stock screen, the remark carries the session user's name and
				// qlt carries the typed quantity.
				params.add(new BasicNameValuePair("ket", session.getNamaUser()));
				params.add(new BasicNameValuePair("qlt", QLTs[parInput - 1]));
				params.add(new BasicNameValuePair("flag", "SA"));
				
				final JSONObject json = jParser.makeHttpRequest(url, "POST",
						params);
				try {
					int success = json.getInt(TAG_SUCCESS);
					// Only a success value of 1 gives null. Every other outcome, including
					// exceptions, returns "0" and is treated as failure.
					if (success == 1) return null;
				} catch (JSONException e) {
				}
	
			} catch (Exception e) {
			}
			return "0";
		}

		/** * After completing background task Dismiss the progress dialog **/
		protected void onPostExecute(String file_url) {
			// A failure dismisses the dialog and stops the chain, leaving unsent rows on screen.
			if (file_url != null) {
				pDialog.dismiss();
				Toast.makeText(ctx, "Server Bermasalah.", Toast.LENGTH_SHORT).show();
			} else if (parInput == jumlahInput) {
				pDialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ctx, "Berhasil Di Simpan !.",
								Toast.LENGTH_SHORT).show();
					}
				});
				ClearLL();

			} else {
				parInput += 1;
				new InserOOS().execute();
			}

		}
	}
	
}
