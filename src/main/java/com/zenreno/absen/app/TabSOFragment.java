/*
 * Builds a list of product rows picked from an autocomplete search, each with a single quantity
 * field, and posts them to the server tagged with FLAG. The send button copies the codes and
 * quantities into parallel arrays. A chain of InserOOS tasks then sends one row per request, with
 * the shared parInput pointing at the current row. One progress dialog spans the chain and closes
 * on the first failure or after the last row, and the list is cleared only after every row
 * succeeds.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSOFragment extends Fragment{
	private LinearLayout LV;
	private View v;
	private LayoutInflater mInflater;
	private Context ctx;
	private SessionManager session;
	private Button buttonSend;
	/**
	 * Parallel arrays filled on each send click and read by InserOOS at index parInput-1.
	 */
	private String[] products, QLTs;
	/**
	 * 1-based index of the row being sent, shared across the chained tasks; jumlahInput is the row
	 * count captured at send time.
	 */
	int parInput = 1;
	int jumlahInput =0;
	private String tglKosong = "";
	private ArrayList<ItemProduct> item_product = new ArrayList<ItemProduct>();
	private ProgressDialog pDialog;
	/**
	 * One value drives the search hint, the button label and the flag sent with each row.
	 */
	protected String FLAG = "SO";
	private void ClearLL()
	{
		LV.removeAllViews();
	}
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.search_so,container,false);
		ctx = container.getContext();
		session = new SessionManager(ctx);
		List<String> wordList = new ArrayList<String>();

		for (int x=0; x<DataManager.GABUNGAN.length; x++) {
			wordList.add(DataManager.GABUNGAN[x]);
		}
		
		final AutoCompleteAdapter adapter = new AutoCompleteAdapter(ctx, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, wordList);
		final AutoCompleteTextView acTextView = (AutoCompleteTextView) v.findViewById(R.id.autoCompleteTextView1);
		acTextView.setHint("Cari Product (" + FLAG + ")");
		LV = (LinearLayout) v.findViewById(R.id.listView1);
		mInflater = LayoutInflater.from(ctx);
		// Both arguments are null, so this adds no row; the list starts empty.
		setAdapter(null,null);
		acTextView.setThreshold(1);
		acTextView.setAdapter(adapter);
		acTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selected = (String) parent.getItemAtPosition(position);
				// The name's index in GABUNGAN selects the code at that same index in KODE; with
				// duplicate names the first match is used.
				int pos = Arrays.asList(DataManager.GABUNGAN).indexOf(selected);
				setAdapter(selected, DataManager.KODE[pos]);
				acTextView.setText("");
			}
		});
		final Drawable x = getResources().getDrawable(android.R.drawable.ic_delete);
		// Clears the search text when the clear icon at the right edge is tapped
		acTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Index 2 is the right-hand compound drawable; without it, taps are not treated as
				// a clear action.
				if (acTextView.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (arg1.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// A tap past the width minus the right padding minus the ic_delete icon width
				// clears the text. Example: 400 - 10 - 48 = 342.
				if (arg1.getX() > acTextView.getWidth() - acTextView.getPaddingRight() - x.getIntrinsicWidth()) {
					acTextView.setText("");
				}
				return false;
			}
		});
		
		buttonSend = (Button) v.findViewById(R.id.button1);
		
		buttonSend.setText("SEND " + FLAG);
		buttonSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Array sizes come from the current child count, so rows deleted through the
				// dialog are not included.
				products = new String[LV.getChildCount()];
				QLTs = new String[LV.getChildCount()];
				
				for(int n = 0 ; n< LV.getChildCount(); n++)
				{
					
					EditText sw = (EditText) LV.getChildAt(n).findViewById(R.id.etQLT);
					TextView tc = (TextView) LV.getChildAt(n).findViewById(R.id.code);
					products[n] = tc.getText().toString().trim();
					// The quantity is sent as typed after trimming; an empty field is sent as an
					// empty string, with no default.
					QLTs[n] = sw.getText().toString().trim();
						
					
				}
				
				
				// The index and count are reset before the first task, which reads them to pick
				// its row.
				parInput=1;
				jumlahInput = LV.getChildCount();
				
				
				// With no rows, no task starts and no dialog appears.
				if (jumlahInput > 0) new InserOOS().execute();
				
			}
		});
		return v;
	}
	
	
	
	/**
	 * Inflates one row showing the name and code and appends it to LV; nothing happens if either
	 * argument is null.
	 */
	private void setAdapter(final String GAB, final String CODE)
	{
		if (GAB != null && CODE != null )
		{
			final View convertView = mInflater.inflate(R.layout.adapter_sa_so, null);
			TextView txtTEXT = (TextView) convertView.findViewById(R.id.textView1);
			TextView txtCODE = (TextView) convertView.findViewById(R.id.code);
			
			txtTEXT.setText(GAB);
			txtCODE.setText(CODE);

			// Tapping the name asks for confirmation and then removes only this row's view.
			txtTEXT.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertt = new AlertDialog.Builder(ctx);
					alertt.setTitle("DELETE PRODUK");
					alertt.setMessage("Anda yakin akan delete produk "+ GAB + " ?");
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
	
	
	public class InserOOS extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog is created only for the first row, and later tasks reuse the same
			// pDialog.
			if(parInput==1)
			{
				
				pDialog = new ProgressDialog(ctx);
				pDialog.setMessage("Sending Data ...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}
		
		
		@Override
		protected String doInBackground(String... params) {
			
			try {
				Database jParser = new Database();
				String url = "http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/InsertOOS.php";
				String TAG_SUCCESS = "success";
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				 
					params2.add(new BasicNameValuePair("idb_5436", session.getIdPrinciple()));
					params2.add(new BasicNameValuePair("outlet", session.getIDOutlet()));
					params2.add(new BasicNameValuePair("product", products[parInput-1]));
					params2.add(new BasicNameValuePair("tgl_kosong", tglKosong));
					params2.add(new BasicNameValuePair("id_user", session.getIdUser()));
					// The ket field carries the user's name taken from the session.
					params2.add(new BasicNameValuePair("ket", session.getNamaUser()));
					params2.add(new BasicNameValuePair("qlt", QLTs[parInput-1]));
					params2.add(new BasicNameValuePair("flag", FLAG));
	 					
					JSONObject json = jParser.makeHttpRequest(url,"POST", params2);
					 
					 try {
			                // Returning null signals success; any other success value, a JSON
			                // error, or any other caught exception leads to "0".
			                if (json.getInt(TAG_SUCCESS) == 1) return null;
			            } catch (JSONException e) {
			            }
					 
					
					
			} 
			  catch(Exception e) {  }             

			
			return "0";
			
		}
		protected void onPostExecute(String file_url) {
			// Last item sent: close the dialog, otherwise send the next item
			if (file_url != null) {
				// On failure the chain stops and the rows stay listed; parInput is left at the row
				// that failed.
				pDialog.dismiss();
				Toast.makeText(ctx, "Server Bermasalah.", Toast.LENGTH_SHORT).show();
			} else if (parInput >= jumlahInput) {
				pDialog.dismiss();
				
				((Activity) ctx).runOnUiThread(new Runnable() {
					public void run()
					{
						Toast.makeText(ctx, "Berhasil Di Simpan !.", Toast.LENGTH_SHORT).show();							
						
					}
				});

				
				
				// The list is cleared only once the last row has been accepted.
				ClearLL();
				
			}
			else
			{
				
				// The index is advanced before the next task starts, so that task sends the
				// following row. Example: with 2 rows, the first success sets parInput to 2, and
				// the second success ends the chain.
				parInput++;
				
				new InserOOS().execute(); 
			}
			
			
			
		}
	}
	


}
