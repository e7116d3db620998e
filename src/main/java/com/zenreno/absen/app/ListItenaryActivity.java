/*
 * Shows a server-side list of itinerary rows for one chosen user and lets some logins edit or
 * delete them. On each resume, a login type other than "2" starts GetUser, which fills the static
 * user and idLogin arrays and builds an autocomplete picker; picking a name sets iduser_selected
 * and starts GetData. Login type "2" hides the picker and loads rows for the session's own user
 * id. GetData fills four parallel arrays that setDataInList turns into list rows. Tapping a row
 * offers edit in a web view or delete through DeleteIntenary, which reloads the list afterwards;
 * all three tasks share pDialog.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListItenaryActivity extends Activity {

	private ListView LV;
	/**
	 * Parallel arrays from GetData: index i of each describes the same row, and id[position] in
	 * the row click handler relies on list positions matching these indexes.
	 */
	private String[] users, goals, namaO, id;
	private ProgressDialog pDialog;
	private ArrayList<DataListItenary> myList = new ArrayList<DataListItenary>();
	/**
	 * Filled by GetUser, with user[i] and idLogin[i] describing the same account; the picker maps
	 * a chosen name back to its id through this shared index.
	 */
	public static String[] user, idLogin;
	/**
	 * User id sent to GetData, set either from the picker or from the session for login type "2".
	 */
	private String iduser_selected="";
	
	/**
	 * Rebuilds myList in array order, so list position i shows users[i], goals[i] and namaO[i];
	 * the loop uses users.length, which matches the other arrays because GetData sizes all four
	 * from the same JSON array.
	 */
	private void setDataInList(){
		myList.clear();
		for(int i=0 ; i<users.length ; i++){
			DataListItenary ld = new DataListItenary();
			ld.setUser(users[i]);
			ld.setGoals(goals[i]);
			ld.setNamaO(namaO[i]);
			
			myList.add(ld);
		}
		LV.setAdapter(new Itenary_BaseAdapter(
				ListItenaryActivity.this, myList));
	}
	
	
	/**
	 * Back asks for confirmation: YA finishes the activity, and TIDAK only closes the dialog.
	 */
	@Override
	public void onBackPressed(){
		AlertDialog.Builder alertt = new AlertDialog.Builder(ListItenaryActivity.this);
		alertt.setTitle("KELUAR HALAMAN");
		alertt.setMessage("Anda yakin Keluar Halaman ?");
		alertt.setPositiveButton("YA", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton)
	        {	finish();
	        }
		});
		alertt.setNegativeButton("TIDAK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{	}
		});
		alertt.show();
	}
	
	
	/**
	 * Builds the user picker from the names GetUser loaded; a threshold of 1 shows suggestions
	 * after the first typed character.
	 */
	private void setAdapter(){
		List<String> wordList2 = new ArrayList<String>();
		Collections.addAll(wordList2,user);
		// create adapter
		AutoCompleteAdapter adapter2 = new AutoCompleteAdapter(this,
				android.R.layout.simple_dropdown_item_1line, android.R.id.text1,
				wordList2);
		/** get layout AutoCompleteTextView */
		AutoCompleteTextView acTextView2 = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		acTextView2.setHint("Pilih User");
		acTextView2.setThreshold(1);
		acTextView2.setAdapter(adapter2);
		acTextView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selected = (String) parent.getItemAtPosition(position);
				// indexOf returns the first match, so when two accounts share a name the first
				// one's idLogin is used.
				int pos = Arrays.asList(user).indexOf(selected);
				iduser_selected=idLogin[pos];
				new GetData().execute();
			}
		});
	}
	
	
	/**
	 * Row id picked for deletion; DeleteIntenary reads it in the background.
	 */
	private String id_in_sel="";
	private SessionManager session;
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after returning from WebViewActivity, so the user list or rows are
		// fetched again after an edit.
		if (!session.getLogintype().equalsIgnoreCase("2")) {
			new GetUser().execute();
		} else {
			LinearLayout lin = (LinearLayout) findViewById(R.id.autoC);
			lin.setVisibility(View.GONE);
			iduser_selected=session.getIdUser();
			new GetData().execute();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_itenary);		
		
		LV = (ListView) findViewById(R.id.listView1);
		
		// Must be created here because onResume, which runs after onCreate, reads the session.
		session = new SessionManager(this);
		
		LV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long rowId) {
				// Rows open no options menu for login type "2".
				if (!session.getLogintype().equalsIgnoreCase("2")) {
					AlertDialog.Builder alertt = new AlertDialog.Builder(ListItenaryActivity.this);
					// The dialog is created before its list so the option listener can dismiss it.
					final AlertDialog alert = alertt.create();
					ListView LV = new ListView(ListItenaryActivity.this);
					String DATA[] = { "Edit Data", "Delete Data" };
					ArrayList<String> optionList = new ArrayList<String>();
					optionList.addAll(Arrays.asList(DATA));
					ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(ListItenaryActivity.this,
							android.R.layout.simple_list_item_1, optionList);
					LV.setAdapter(listAdapter);
					LV.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int option, long optionId) {
							alert.dismiss();
							// Option 0 is "Edit Data" and option 1 is "Delete Data", following the
							// order of DATA.
							if (option == 0) {
								Intent bk = new Intent(ListItenaryActivity.this, WebViewActivity.class);
								// The edit page receives the row id plus the session's login type
								// and principle id in its query string.
								bk.putExtra("url", getString(R.string.url_upload) + "?q=edit_intenary&id=" + id[position] + "&key=KEY_PLACEHOLDER&level=" + session.getLogintype() + "&princ=" + session.getIdPrinciple());
								startActivity(bk);
							} else {
								id_in_sel=id[position];
								new DeleteIntenary().execute();
							}
						}
					});
					alert.setView(LV);
					alert.show();
				}
			}
			
		});

	}
	
	public class DeleteIntenary extends AsyncTask<String, String, String> {
		// result flag
		public String PRODUCT = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListItenaryActivity.this);
			pDialog.setMessage("Deleting ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {
			try {
				Database jParser = new Database();
				String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder) + "/deleteintenary.php";
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("bar_daf3545", id_in_sel));
				// Getting JSON from URL
				if (jParser.makeHttpRequest(url, "GET", params2).getInt("success") == 1) PRODUCT = "1";
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (!PRODUCT.equals("1")) Toast.makeText(ListItenaryActivity.this, "Server Bermasalah.", Toast.LENGTH_SHORT).show();
			// Reloads the list whether or not the delete succeeded.
			new GetData().execute();
		}
	}
	
	
		
	public class GetData extends AsyncTask<String, String, String> {
		// result flag: "1" when data was loaded
		public String PRODUCT = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListItenaryActivity.this);
			pDialog.setMessage("Get Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {
			try {
				Database jParser = new Database();
				String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder) + "/GetItenaryList.php";
				String TAG_SUCCESS = "success";
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("bar_daf3545", iduser_selected));
				// Getting JSON from URL
				JSONObject json = jParser.makeHttpRequest(url, "GET", params2);
				if (json.getInt(TAG_SUCCESS) == 1) {
					// data found
					JSONArray p = json.getJSONArray("data_intenary");
					// The arrays are replaced only when success is 1; on any other outcome the
					// previous arrays remain.
					users = new String[p.length()];
					goals = new String[p.length()];
					namaO = new String[p.length()];
					id = new String[p.length()];
					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);
						id[i] = c.getString("id").trim();
						users[i] = c.getString("user").trim();
						goals[i] = c.getString("goals").trim();
						// The JSON key "nama" feeds namaO.
						namaO[i] = c.getString("nama").trim();
					}
					PRODUCT = "1";
					return null;
				} else {
					PRODUCT = "-";
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (pDialog!= null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// Example: PRODUCT "-" clears the list, while "" from an exception keeps the old rows;
			// both outcomes show the toast.
			if (PRODUCT.equalsIgnoreCase("1")) {
				setDataInList();
			} else {
				// the server has no row for this user: the rows shown before are gone
				if (PRODUCT.equals("-")) LV.setAdapter(null);
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// at once.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ListItenaryActivity.this,
								"Data tidak ditemukan.!", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}
	}
	

	public class GetUser extends AsyncTask<String, String, String> {

		// result flag: "1" when users were loaded
		public String PRODUCT = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListItenaryActivity.this);
			pDialog.setMessage("Pleas Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {
			try {
				Database jParser = new Database();
				String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder) + "/GetUser.php";
				String TAG_SUCCESS = "success";
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				// Login type "1" asks the server for every user, and any other type filters by the
				// session's principle id.
				if (session.getLogintype().equalsIgnoreCase("1")) {
					params2.add(new BasicNameValuePair("bar_daf3545", "all"));
				} else {
					params2.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple()));
				}
				JSONObject json = jParser.makeHttpRequest(url, "GET", params2);
				if (json.getInt(TAG_SUCCESS) == 1) {
					// Users arrive under the key "product", each with idLogin and user fields.
					JSONArray p = json.getJSONArray("product");
					idLogin = new String[p.length()];
					user = new String[p.length()];
					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);
						idLogin[i] = c.getString("idLogin").trim();
						user[i] = c.getString("user").trim();
					}
					PRODUCT = "1";
					return null;
				} else {
					PRODUCT = "-";
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (!PRODUCT.equalsIgnoreCase("1")) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ListItenaryActivity.this, "Data User Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				// The picker is built only after a successful load; on failure the toast asks the
				// user to retry.
				setAdapter();
			}
		}
	}
	
	
}
