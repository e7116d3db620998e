/*
 * A main menu whose tiles are shown or hidden by the session's login type and that opens the
 * itinerary screens. The check-in tile runs GetArea, which fetches area names from the server into
 * NAMAAR on a background thread. When the task ends on the UI thread, it shows an error toast if
 * NAMAAR is still null and otherwise calls PilihArea. PilihArea opens a searchable picker, and
 * choosing a name starts InputIntenary with that name as the "area" extra. Pressing back asks for
 * confirmation before finishing.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MenuUtamaIntenary extends Activity implements View.OnClickListener {
	SessionManager session;
	LinearLayout  bCekin, bStockProduc,bStockProduc2, bPeriode;

	private ProgressDialog pDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.menu_intenary);

		session = new SessionManager(this);
	
		bCekin = (LinearLayout) findViewById(R.id.bCheckin);
		bStockProduc = (LinearLayout) findViewById(R.id.bStockProduk);
		bStockProduc2 = (LinearLayout) findViewById(R.id.bStockProduk2);
		bPeriode = (LinearLayout) findViewById(R.id.bPeriode);
		
		// Login type "2" hides the stock and period tiles, "5" hides check-in, and "6" hides
		// check-in and period. Each check compares the same value, so at most one branch applies.
		if (session.getLogintype().equalsIgnoreCase("2")){
			bStockProduc.setVisibility(View.GONE);
			bPeriode.setVisibility(View.GONE);
		}
		if (session.getLogintype().equalsIgnoreCase("5")){
			bCekin.setVisibility(View.GONE);
		}
		
		if (session.getLogintype().equalsIgnoreCase("6")){
			bCekin.setVisibility(View.GONE);
			bPeriode.setVisibility(View.GONE);
		}
		
	

		
		// These three tiles share the activity's onClick, which dispatches on view id. The period
		// tile gets its own listener instead.
		bCekin.setOnClickListener(this);
		bStockProduc.setOnClickListener(this);
		bStockProduc2.setOnClickListener(this);
		bPeriode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent bkss = new Intent(MenuUtamaIntenary.this,DataPeriode.class);
				startActivity(bkss);
			}
		});
	
	}
	
	





	

	
	/**
	 * Area names written by GetArea's background thread and read on the UI thread by onPostExecute
	 * and PilihArea. It stays null until a response with success 1 arrives, and onPostExecute
	 * treats null as failure. A later failed fetch leaves an earlier list in place, so the picker
	 * still opens.
	 */
	private String[] NAMAAR;

	/**
	 * Must run only once NAMAAR is set, as onPostExecute ensures, because Collections.addAll reads
	 * every element of the array.
	 */
	private void PilihArea() {
		final AlertDialog.Builder alertt;
		alertt = new AlertDialog.Builder(this);
		// The dialog is created before the item listener is attached so the listener can capture
		// it and dismiss it after starting the next screen.
		final AlertDialog alert = alertt.create();
		alert.setTitle("PILIH PROVINSI");

		List<String> wordList2 = new ArrayList<String>();
		Collections.addAll(wordList2, NAMAAR);

		AutoCompleteAdapter adapter2 = new AutoCompleteAdapter(this,
				android.R.layout.simple_dropdown_item_1line,
				android.R.id.text1, wordList2);

		AutoCompleteTextView acTextView2 = new AutoCompleteTextView(this);
		acTextView2.setHint("Pilih Provinsi Untuk Filter Outlet");
		acTextView2.setDropDownHeight(250);
		// set the adapter
		acTextView2.setThreshold(1);
		acTextView2.setAdapter(adapter2);
		acTextView2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String selected = (String) parent
								.getItemAtPosition(position);
						// The click position refers to the filtered suggestion list, not NAMAAR,
						// so the chosen text is looked up again by indexOf. As a result, ida holds
						// the same string as selected.
						int pos = Arrays.asList(NAMAAR).indexOf(selected);
						String ida = NAMAAR[pos];

						Intent bk = new Intent(MenuUtamaIntenary.this,
								InputIntenary.class);
						bk.putExtra("area", ida);
						startActivity(bk);
						alert.dismiss();
					}
				});

		alert.setView(acTextView2);
		alert.show();
	}
	
	public class GetArea extends AsyncTask<String, String, String> {
		/** * Before starting background thread Show Progress Dialog ** */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MenuUtamaIntenary.this);
			pDialog.setMessage("Get Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/** * getting All data >from Url ** */
		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				// Host and folder come from string resources, so the endpoint can change without
				// touching this code.
				final String url = "http://" + getString(R.string.url) + "/"
						+ getString(R.string.folder) + "/GetArea2.php";
				final String TAG_SUCCESS = "success";
				
				 List<NameValuePair> params = new ArrayList<NameValuePair>();
	             params.add(new BasicNameValuePair("bar_daf3545", "-"));
				// A GET with one fixed parameter. A success value of 1 fills NAMAAR with each
				// entry's "nama" from the "barcode" array, in order.
				JSONObject json = jParser.makeHttpRequest(url, "GET", params);
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					JSONArray p = json.getJSONArray("barcode");
					NAMAAR = new String[p.length()];

					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);
						NAMAAR[i] = c.getString("nama");
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		/** * After completing background task Dismiss the progress dialog **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (NAMAAR == null)
				Toast.makeText(MenuUtamaIntenary.this, "Data Area Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
			else PilihArea();

		}

	}

	

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bCheckin:
			new GetArea().execute();
			break;
		case R.id.bStockProduk2:
			Intent bks2 = new Intent(this, ListItenaryActivity.class);
			startActivity(bks2);
			break;
		case R.id.bStockProduk:
			Intent bks = new Intent(this, MapMonitoringItenaryActivity.class);
			startActivity(bks);
			break;
		default:
			break;
		}

	}
	 /**
	  * Does not call super, so the activity closes only through the YA button, which calls
	  * finish(). TIDAK just closes the dialog.
	  */
	 public void onBackPressed() {
	      
	     
	            AlertDialog.Builder alertt;
	            alertt = new AlertDialog.Builder(this);
	            alertt.setTitle("KELUAR HALAMAN");
	            alertt.setMessage("Anda yakin Keluar Halaman ?");
	            alertt.setPositiveButton("YA", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	finish();
	                }
	            });
	            alertt.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	
	                }
	            });
	            alertt.show();
	        }
}
