/*
 * Lets the user write a title and message and post them, with a chosen principle id and level, to
 * the server's broadcast endpoint. onCreate wires the views and starts GetPrinciple, which loads
 * the principle list in the background; its onPostExecute calls setAdapter to fill both spinners.
 * Selections flow through onItemSelected into SidPrinciple and jbtn. The send button starts
 * SendBroadcast only when the title, the message and SidPrinciple are all non-empty. The two tasks
 * share the pDialog field, and NAMAP/IDP are written off the UI thread and read on it afterwards.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastActivity extends Activity implements AdapterView.OnItemSelectedListener{
	private SessionManager session;
	private ProgressDialog pDialog;
	private EditText etJudul,etMsg;
	private String Sjudul,SMsg;
	/**
	 * Starts empty, and the send check refuses an empty value, so sending is only possible after
	 * the login-type "5" branch or setAdapter assigns it.
	 */
	private String SidPrinciple="";
	private Spinner sp2,Ejabatan;
	/**
	 * Parallel arrays filled by GetPrinciple: index 0 is "All Principle"/"all" and index i holds
	 * server row i-1, so a spinner position indexes IDP directly.
	 */
	private String NAMAP[],IDP[];
	private Button bKirim;
	/**
	 * Labels pair by index with ids; JBTN2 is JBTN without its first two entries. For example,
	 * JBTN position 2 is "SPG" with id "2", and JBTN2 position 0 is also "SPG" with id "2".
	 */
	String JBTN[]={"all","ADMIN","SPG","TL","MD","KOO","PRINCIPLE"},JBTN_ID[]={"all","1","2","3","4","5","6"},
			JBTN2[]={"SPG","TL","MD","KOO","PRINCIPLE"},JBTN_ID2[]={"2","3","4","5","6"};
	/**
	 * Sent as "level". setAdapter stores the first label here, and onItemSelected replaces it with
	 * the id for the selected position.
	 */
	private String jbtn="all";
	@Override
	public void onBackPressed() {
		// Only "YA" finishes the activity; "TIDAK" closes the dialog and leaves the page open.
		AlertDialog.Builder alertt = new AlertDialog.Builder(this);
		alertt.setTitle("KELUAR HALAMAN");
		alertt.setMessage("Anda yakin Keluar Halaman ?");
		alertt.setPositiveButton("YA",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				finish();
			}});
		alertt.setNegativeButton("TIDAK",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){}});
		alertt.show();
		}
	@Override
		 protected void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);				
			 setContentView(R.layout.brodcastactivity);
			 session=new SessionManager(this);
			 sp2=(Spinner)findViewById(R.id.spinner2);
			 etJudul=(EditText)findViewById(R.id.etJudul);
			 etMsg=(EditText)findViewById(R.id.etMsg);
			 bKirim=(Button)findViewById(R.id.bKirim);
			 Ejabatan=(Spinner)findViewById(R.id.etJabatan);
			 sp2.setOnItemSelectedListener(this);
			 Ejabatan.setOnItemSelectedListener(this);
			 // For login type "5", the principle picker is hidden and the principle is fixed to
			 // the session's own id.
			 if(session.getLogintype().equalsIgnoreCase("5")){
				 TextView tv=(TextView)findViewById(R.id.tvP);
				 tv.setVisibility(View.GONE);
				 sp2.setVisibility(View.GONE);
				 SidPrinciple=session.getIdPrinciple();
			 }
			 bKirim.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Sjudul=etJudul.getText().toString();
					SMsg=etMsg.getText().toString();
					// equalsIgnoreCase("") is true only for an empty string, so any non-empty
					// text, including spaces, passes.
					if((!Sjudul.equalsIgnoreCase("")) && (!SMsg.equalsIgnoreCase("")) && (!SidPrinciple.equalsIgnoreCase(""))){
						new SendBroadcast().execute();
					}else Toast.makeText(BroadcastActivity.this, "Harap Lengkapi Semua Field.", Toast.LENGTH_SHORT).show();
				}
			 });
			 // Started last, so the listeners are already attached when setAdapter installs the
			 // adapters.
			 new GetPrinciple().execute();
		 }
		/**
		 * Runs on the UI thread after GetPrinciple and requires NAMAP and IDP to be non-null.
		 */
		private void setAdapter(){
			ArrayList<String> principleList = new ArrayList<String>();
			principleList.addAll(Arrays.asList(NAMAP));
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(BroadcastActivity.this, android.R.layout.simple_spinner_item, principleList);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp2.setAdapter(adapter2);
			// Defaults to the principle at spinner position 0 unless the login type is "5".
			SidPrinciple=session.getLogintype().equalsIgnoreCase("5") ? session.getIdPrinciple() : IDP[0];
			
			ArrayList<String> levelList = new ArrayList<String>();
			// Login type "1" gets the full seven-entry list; other types get five. onItemSelected
			// branches the same way, so the two checks must stay in step or positions will map to
			// the wrong ids.
			if(session.getLogintype().equalsIgnoreCase("1")){
				levelList.addAll(Arrays.asList(JBTN));
				jbtn=JBTN[0];
			}else{
				levelList.addAll(Arrays.asList(JBTN2));
				jbtn=JBTN2[0];
			}
			
			ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(BroadcastActivity.this, android.R.layout.simple_spinner_item, levelList);
			adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Ejabatan.setAdapter(adapter6);
		}

		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Both spinners share this listener, and the view id decides which field the position
			// updates.
			switch (parent.getId()) {
				case R.id.spinner2:
					SidPrinciple=IDP[position];
				break;
				case R.id.etJabatan:
					if(session.getLogintype().equalsIgnoreCase("1")){
						jbtn=JBTN_ID[position];
					}else{
						jbtn=JBTN_ID2[position];
					}
				break;
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	 public class SendBroadcast extends AsyncTask<String, String, String>{
		/**
		 * Stays 0 unless the response holds an int "success", so any exception shows up as the
		 * server-error toast.
		 */
		int success=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Assigns the pDialog field shared with GetPrinciple, and onPostExecute dismisses
			// whatever dialog that field holds at that moment.
			pDialog = new ProgressDialog(BroadcastActivity.this);
			pDialog.setMessage("Sending Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				Database jParser = new Database();
				String url="http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/gcm/send.php";
				String TAG_SUCCESS="success";
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("msg", SMsg));
				params2.add(new BasicNameValuePair("judul", Sjudul));
				params2.add(new BasicNameValuePair("idp", SidPrinciple));
				params2.add(new BasicNameValuePair("level", jbtn));
				
		      JSONObject json = jParser.makeHttpRequest(url, "POST", params2);
		      try {
			success = json.getInt(TAG_SUCCESS);			
		      } catch (JSONException e) {
			  }				 
			}catch (Exception e) {}
			return null;
		}
		 @Override
		 protected void onPostExecute(String file_url) {
			 pDialog.dismiss();
			 // A value of 0 shows an error and 1 shows success and closes the page; any other
			 // value only dismisses the dialog.
			 if(success==0) BroadcastActivity.this.runOnUiThread(new Runnable() {
                 public void run() { 
			Toast.makeText(BroadcastActivity.this, "Server Bermasalah.", Toast.LENGTH_SHORT).show();
 									}
 							});
				else if(success==1){ BroadcastActivity.this.runOnUiThread(new Runnable() {
                 public void run() { 
				Toast.makeText(BroadcastActivity.this, "Broadcast Berhasil Dikirim !.", Toast.LENGTH_SHORT).show();
									}
				});
				finish();
				}
			
		 }}
	 public class GetPrinciple extends AsyncTask<String, String, String>{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(BroadcastActivity.this);
				pDialog.setMessage("Get Data ...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try{
					Database jParser = new Database();
					String url="http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/GetPrinciple.php";
					String TAG_SUCCESS="success";
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("bar_daf3545", "-"));
					
			      JSONObject json = jParser.makeHttpRequest(url, "GET", params2);
			      // The arrays are assigned only when success is 1; otherwise NAMAP keeps its
			      // previous value, which is null on the first run.
			      if(json.getInt(TAG_SUCCESS)==1){
			    	  JSONArray p = json.getJSONArray("barcode");
			    	  // One extra slot for the leading "all" entry. For example, 3 server rows
			    	  // give 4 entries, and i=1..3 reads rows 0..2.
			    	  NAMAP=new String[p.length()+1]; IDP=new String[p.length()+1];
			    	  NAMAP[0]="All Principle"; IDP[0]="all";
			    	  for(int i=1;i<p.length()+1;i++){              
							JSONObject c = p.getJSONObject(i-1);
							NAMAP[i]=c.getString("nama");
							IDP[i]=c.getString("idPrinciple");
			    	  }
			      }
					 
				}catch (Exception e) {}
				return null;
			}
		 @Override
		 protected void onPostExecute(String file_url) {
			 pDialog.dismiss();
			 // doInBackground returns null on every path, so a null NAMAP is the only failure
			 // signal here.
			 if (NAMAP == null) Toast.makeText(BroadcastActivity.this, "Data Principle Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
			 else setAdapter();
		 }
	 }
	 
	}
