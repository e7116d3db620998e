/*
 * Builds an itinerary entry screen where a user, a period and a list of outlets are picked through
 * autocomplete fields and then posted to the server one outlet row at a time. Lookup data arrives
 * through chained background tasks: GetUser, then GetPeriode, then GetOutlet. When the session
 * login type is "2" the chain starts at GetPeriode, and only the last task binds the fields
 * through setAdapter(). Each lookup task fills parallel name and id arrays, and every selection
 * maps the chosen name back to its id by its position in those arrays. The send button copies each
 * outlet row's code and entered value into arrays, and InsertIntenary walks them using the shared
 * counters parInput and jumlahInput; the activity closes after the last row succeeds.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputIntenary extends Activity{
	
	private SessionManager session;
	private LinearLayout LV;
	private Button buttonSend;
	private ProgressDialog pDialog;
	/**
	 * Login id of the chosen user. It stays empty until a user is picked, or is taken from the
	 * session for login type "2", and the send button refuses to proceed while it is empty.
	 */
	private String User_ID_Selected="";
	private String nama_user_selected="";
	private String [] NamaPeriode;
	private String [] idPeriode;
	/**
	 * Id of the chosen period, set only by picking a suggestion, so text typed without picking
	 * leaves it empty and blocks sending.
	 */
	private String Periode_ID_Selected="";
	/**
	 * Holds the "area" intent extra, which is sent as the query parameter when outlets are
	 * fetched.
	 */
	private String Area = "";
	private ImageView ivSetting;
	
	 /**
	  * Lookup arrays matched by index: user[i] pairs with idLogin[i], and namaO[i] with kodeO[i]
	  * and idOutlet[i]. They are static, so they keep the last fetched lists and are replaced
	  * whole by each successful fetch.
	  */
	 public static String user [];
	 public static String [] idLogin;
	 public static String [] kodeO;
	 public static String [] namaO;
	 public static String [] idOutlet;
	
	/**
	 * Asks for confirmation before leaving; "YA" closes the activity and "TIDAK" leaves it open.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertt = new AlertDialog.Builder(this);
        alertt.setTitle("KELUAR HALAMAN");
        alertt.setMessage("Anda yakin Keluar Halaman ?");
        alertt.setPositiveButton("YA",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	finish();
             }});
            alertt.setNegativeButton("TIDAK",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
             }});alertt.show();
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.input_intenary);
		    
		    this.session = new SessionManager(this);
		    
		    // Null when the activity is started without an "area" extra.
		    Area = getIntent().getStringExtra("area");	
		    
		    
		    ivSetting = (ImageView)findViewById(R.id.ivSetting);
			ivSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent bkss = new Intent(InputIntenary.this, DataPeriode.class);
					startActivity(bkss);
				}
			});
		    
		    // Login type "2" skips the user lookup, because the user is the one logged in, so the
		    // chain starts at the period fetch.
		    if(!session.getLogintype().equalsIgnoreCase("2")){
			    new GetUser().execute();
		    }else{
		    	User_ID_Selected = session.getIdUser();
		    	new GetPeriode().execute();
		    }
	 }
	 
	 /**
	  * Binds the period, outlet and user autocomplete fields once the lookups have succeeded. It
	  * reads NamaPeriode, namaO and user, so it must run after GetOutlet has filled them, and
	  * after GetUser too unless the login type is "2".
	  */
	 private void setAdapter(){
		 
		 // The period field is wired only when period names have been loaded.
		 if(NamaPeriode != null){
			 final AutoCompleteTextView acTextView3 = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView3);
			 acTextView3.setHint("Cari Periode");
			 // A threshold of 1 makes suggestions appear after the first typed character.
			 acTextView3.setThreshold(1);
				
				List<String> wordList3 = new ArrayList<String>();
				Collections.addAll(wordList3, NamaPeriode);
				 AutoCompleteAdapter adapter3 = new AutoCompleteAdapter(
				   this, android.R.layout.simple_dropdown_item_1line,
				   android.R.id.text1, wordList3);
				acTextView3.setAdapter(adapter3);
				
				acTextView3.setOnItemClickListener(new AdapterView.OnItemClickListener()
				 {
				  @Override
				  public void onItemClick(AdapterView<?> parent,View view, int position, long id)
				  {
					  String selected = (String) parent.getItemAtPosition(position);
					  // Maps the picked name back to its index; if two periods share a name, the
					  // first one's id is chosen.
					  int pos = Arrays.asList(NamaPeriode).indexOf(selected);
					  Periode_ID_Selected = idPeriode[pos];
				  }});
				final Drawable x3 = getResources().getDrawable(android.R.drawable.ic_delete);
		    	acTextView3.setOnTouchListener(new View.OnTouchListener()
				{
				  @Override
				  public boolean onTouch(View arg0, MotionEvent arg1)
				  {
					  // Touch handling acts only when the field has a right-hand compound drawable
					  // (index 2 of left, top, right, bottom) and only on finger lift.
					  if (acTextView3.getCompoundDrawables()[2] == null)
					  {return false;}
					  if (arg1.getAction() != MotionEvent.ACTION_UP)
					  {return false;}
					  // A lift inside the rightmost icon width clears the text. For example, with
					  // width 400, right padding 10 and a 48-pixel icon, any x above 342 clears
					  // it. Returning false lets the field still process the touch normally.
					  if (arg1.getX() > acTextView3.getWidth()- acTextView3.getPaddingRight()- x3.getIntrinsicWidth()){acTextView3.setText("");}
					  return false;
				  }});
		 }
		 
		 // Picking an outlet adds a row for it below and empties the field so the next outlet can
		 // be picked; picking the same outlet twice adds two rows.
		 final List<String> wordList2 = new ArrayList<String>();
			Collections.addAll(wordList2, namaO);
			AutoCompleteAdapter adapter2 = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line,android.R.id.text1, wordList2);
			final AutoCompleteTextView acTextView2 = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
			acTextView2.setHint("Cari Outlet");
			acTextView2.setThreshold(1);
			acTextView2.setAdapter(adapter2);
			acTextView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
				String selected = (String) parent.getItemAtPosition(position);
				// Same first-match rule as periods: a duplicated outlet name yields the first
				// outlet's id.
				int pos = Arrays.asList(namaO).indexOf(selected);
				setAdapter(selected,idOutlet[pos]);
				acTextView2.setText("");
			}});
			final Drawable xx = getResources().getDrawable(android.R.drawable.ic_delete);
			acTextView2.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1){
					if (acTextView2.getCompoundDrawables()[2] == null){return false;}
					if (arg1.getAction() != MotionEvent.ACTION_UP){return false;}
					if (arg1.getX() > acTextView2.getWidth()- acTextView2.getPaddingRight()- xx.getIntrinsicWidth()){acTextView2.setText("");}
					return false;
				}});
		 
		 final AutoCompleteTextView acTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		 
		 // Login type "2" hides the user field because the user is already fixed from the session.
		 if(session.getLogintype().equalsIgnoreCase("2")){
			 acTextView.setVisibility(View.GONE);
		 }
		 
		 acTextView.setHint("Cari User by username");
		 
		 // LV holds one inflated row per picked outlet; the inflater must be set before rows are
		 // added by setAdapter(String, String).
		 LV = (LinearLayout)findViewById(R.id.listView1);
		 mInflater = LayoutInflater.from(this);
		 setAdapter(null,null);
		 
			acTextView.setThreshold(1);
			
			// The user array is filled only by GetUser, which does not run for login type "2", so
			// the user adapter is built only for other types.
			if(!session.getLogintype().equalsIgnoreCase("2")){
				List<String> wordList = new ArrayList<String>();
				Collections.addAll(wordList, user);
				 AutoCompleteAdapter adapter = new AutoCompleteAdapter(
				   this, android.R.layout.simple_dropdown_item_1line,
				   android.R.id.text1, wordList);
				acTextView.setAdapter(adapter);
			}
			acTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			 {
			  @Override
			  public void onItemClick(AdapterView<?> parent,View view, int position, long id)
			  {
				  String selected = (String) parent.getItemAtPosition(position);
				  // Stores both the id used for sending and the name shown in the confirmation
				  // message.
				  int pos = Arrays.asList(user).indexOf(selected);
				  User_ID_Selected = idLogin[pos];
				  nama_user_selected = selected;
			  }});
			final Drawable x = getResources().getDrawable(android.R.drawable.ic_delete);
	    	acTextView.setOnTouchListener(new View.OnTouchListener()
			{
			  @Override
			  public boolean onTouch(View arg0, MotionEvent arg1)
			  {
				  if (acTextView.getCompoundDrawables()[2] == null){return false;}
				  if (arg1.getAction() != MotionEvent.ACTION_UP){return false;}
				  if (arg1.getX() > acTextView.getWidth()- acTextView.getPaddingRight()- x.getIntrinsicWidth()){acTextView.setText("");}
				  return false;
			  }});
		  
		  buttonSend = (Button)findViewById(R.id.button1);
		  buttonSend.setText("INPUT DATA INTENARY");
		  buttonSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					// Both a user and a period must be chosen. Outlet rows are not checked here,
					// and with no rows the confirmation sends nothing.
					if(User_ID_Selected.equalsIgnoreCase("") || Periode_ID_Selected.equalsIgnoreCase("")){
						Toast.makeText(InputIntenary.this, "Mohon input user dan periode", Toast.LENGTH_SHORT).show();
					}else{
						AlertDialog.Builder alertt = new AlertDialog.Builder(InputIntenary.this);
				        alertt.setTitle("INPUT DATA ITENARY");
				        alertt.setMessage("Anda yakin akan input data dengan user "+nama_user_selected+" ?");
				        alertt.setPositiveButton("IYA",new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	
				            	// Snapshots every row's outlet id (from the code view) and entered
				            	// text (from etQLT) into parallel arrays indexed like the rows, so
				            	// deleting a row later does not change a running send.
				            	nama_654= new String[LV.getChildCount()];
				                goals = new String[LV.getChildCount()];
				                 for (int n = 0; n < LV.getChildCount(); n++) {  
				                      View v = LV.getChildAt(n);
				                     
				                      EditText sw = (EditText)v.findViewById(R.id.etQLT);
				                      TextView tc = (TextView)v.findViewById(R.id.code);
				                      nama_654[n] = tc.getText().toString().trim();
				                      goals[n]= sw.getText().toString().trim();
				                  }
				                 // parInput restarts at 1 so the chain begins at the first row and
				                 // its first task shows the progress dialog.
				                 parInput=1;
				                 jumlahInput = LV.getChildCount();
				                 // No task starts when the list has no rows.
				                 if (jumlahInput > 0) new InsertIntenary().execute();
				             }});
				            alertt.setNegativeButton("KEMBALI",new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int whichButton) {
				             }});alertt.show();
						
					}
					
				
				}});
	 }
	 
	 /**
	  * Fetches the outlets for Area into idOutlet, kodeO and namaO, then binds all fields; this is
	  * the last step of the lookup chain.
	  */
	 public class GetOutlet extends AsyncTask<String, String, String> {
			/**
			 * Set to "1" on success and "-" when the server reports failure. It stays "" when the
			 * request or parsing throws, so any problem ends in the error toast.
			 */
			public String PRODUCT = "";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					Database jParser = new Database();
					String url = "http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/GetOutlet2.php";
					String TAG_SUCCESS = "success";
					int success;
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("bar_daf3545", Area));
					JSONObject json = jParser.makeHttpRequest(url, "GET", params2);
					success = json.getInt(TAG_SUCCESS);
					if (success == 1){
						JSONArray p = json.getJSONArray("product");
						idOutlet = new String[p.length()];
						kodeO = new String[p.length()];
						namaO = new String[p.length()];
						for (int i = 0; i < p.length(); i++) {
							JSONObject c = p.getJSONObject(i);
							idOutlet[i] = c.getString("idOutlet").trim();
							kodeO[i] = c.getString("kode").trim();
							namaO[i] = c.getString("nama").trim();
						}
						PRODUCT = "1";
					} else {
						PRODUCT = "-";
					}

				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(String file_url) {
				// Closes the progress dialog opened earlier in the chain by GetUser or GetPeriode,
				// if it is still showing.
				if(pDialog != null) {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
				if (!PRODUCT.equalsIgnoreCase("1")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(InputIntenary.this, "Data Outlet Bermasalah, silahkan ulangi lagi.!",Toast.LENGTH_LONG).show();
						}
					});
				} else {
					
					setAdapter();
				}
			}
		}
	 
	 /**
	  * Fetches periods into idPeriode and NamaPeriode and, on success, starts GetOutlet.
	  */
	 public class GetPeriode extends AsyncTask<String, String, String> {
			public String PRODUCT = "";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Only login type "2" opens a dialog here; for other types GetUser has already
				// opened one, and it stays up through the chain.
				if(session.getLogintype().equalsIgnoreCase("2")){
					pDialog = new ProgressDialog(InputIntenary.this);
					pDialog.setMessage("Pleas Wait ...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					Database jParser = new Database();
					String url = "http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/getPeriode.php";
					String TAG_SUCCESS = "success";
					int success;
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					// Login type "1" asks for all periods; any other type filters by
					// session.getIdPrinciple().
					if(session.getLogintype().equalsIgnoreCase("1")){
						params2.add(new BasicNameValuePair("bar_daf3545", "all"));
					}else{
						params2.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple()));
					}
					
					JSONObject json = jParser.makeHttpRequest(url, "GET", params2);
					success = json.getInt(TAG_SUCCESS);
					if (success == 1){
						JSONArray p = json.getJSONArray("periode");
						idPeriode = new String[p.length()];
						NamaPeriode = new String[p.length()];
						
						for (int i = 0; i < p.length(); i++) {
							JSONObject c = p.getJSONObject(i);
							idPeriode[i] = c.getString("id").trim();
							NamaPeriode[i] = c.getString("nama").trim();
						}
						PRODUCT = "1";
					} else {
						PRODUCT = "-";
					}

				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(String file_url) {
				// On failure the chain stops here: the dialog is closed and no fields are bound.
				if (!PRODUCT.equalsIgnoreCase("1")) {
					pDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(InputIntenary.this, "Data Periode Kosong, Silahkan hubungi TL atau KOO.!",Toast.LENGTH_LONG).show();
						}
					});
				} else {
					new GetOutlet().execute();
				}
			}
		}

	 /**
	  * Fetches selectable users into idLogin and user and, on success, continues with GetPeriode.
	  * The progress dialog it opens stays up until GetOutlet or a failure closes it.
	  */
	 public class GetUser extends AsyncTask<String, String, String> {
			public String PRODUCT = "";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(InputIntenary.this);
				pDialog.setMessage("Pleas Wait ...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					Database jParser = new Database();
					String url = "http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/GetUser.php";
					String TAG_SUCCESS = "success";
					int success;
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					// Same scope rule as periods: type "1" requests all users, otherwise those for
					// session.getIdPrinciple().
					if(session.getLogintype().equalsIgnoreCase("1")){
						params2.add(new BasicNameValuePair("bar_daf3545", "all"));
					}else{
						params2.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple()));
					}
					
					JSONObject json = jParser.makeHttpRequest(url, "GET", params2);
					success = json.getInt(TAG_SUCCESS);
					if (success == 1){
						JSONArray p = json.getJSONArray("product");
						idLogin = new String[p.length()];
						user = new String[p.length()];
						for (int i = 0; i < p.length(); i++) {
							JSONObject c = p.getJSONObject(i);
							idLogin[i] = c.getString("idLogin").trim();
							user[i] = c.getString("user").trim();
						}
						PRODUCT = "1";
					} else {
						PRODUCT = "-";
					}

				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(String file_url) {
				if (!PRODUCT.equalsIgnoreCase("1")) {
					pDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(InputIntenary.this, "Data User Bermasalah, silahkan ulangi lagi.!",Toast.LENGTH_LONG).show();
						}
					});
				} else {
					new GetPeriode().execute();
				}
			}
		}
	 
	 
	 
	 /**
	  * Set in setAdapter() before any outlet row is inflated.
	  */
	 private LayoutInflater mInflater;
		/**
		 * Adds one outlet row showing the name GAB and holding the id CODE; with a null argument
		 * it adds nothing.
		 */
		private void setAdapter(final String GAB,String CODE){
			 
			 if(GAB != null && CODE != null){
				final View convertView = mInflater.inflate(R.layout.adapter_intenary, null);
			    TextView txtTEXT = (TextView) convertView.findViewById(R.id.textView1);
			    TextView txtCODE = (TextView) convertView.findViewById(R.id.code);
			    
			    txtTEXT.setText(GAB);
			    txtCODE.setText(CODE);
			    
			    // Tapping the outlet name offers to remove that row; removal detaches the view, so
			    // the row drops out of the next send.
			    txtTEXT.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						AlertDialog.Builder alertt = new AlertDialog.Builder(InputIntenary.this);
						alertt.setTitle("DELETE OUTLET");
						alertt.setMessage("Anda yakin akan delete OUTLET "+GAB+ " ?");
						alertt.setPositiveButton("YA, HAPUS",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								LV.removeView(convertView);
						}});
						alertt.setNegativeButton("TIDAK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						}});alertt.show();
						
					
					}});
					
				LV.addView(convertView);
			 }
			
			  
		  }
		
		/**
		 * parInput is the 1-based number of the row being sent and jumlahInput is the row count;
		 * both are shared by every InsertIntenary task in a chain.
		 */
		int parInput=1,jumlahInput=0;
		/**
		 * nama_654 holds outlet ids and goals holds the entered values, filled at confirmation
		 * with one entry per row.
		 */
		private String[] nama_654;
		private String[] goals;
		// Sends one outlet row per task and chains the next task until all rows are sent.
		public class InsertIntenary extends AsyncTask<String, String, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
					// Only the first task of a chain opens the dialog; later tasks reuse it until
					// it is closed at the end or on error.
					if(parInput==1){
					pDialog = new ProgressDialog(InputIntenary.this);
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
					String url = "http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/InsertIntenary.php";
					String TAG_SUCCESS = "success";
					int success;
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					// Row parInput-1 is sent: for example, parInput 2 posts the second row's
					// outlet id and value together with the chosen user and period.
					params2.add(new BasicNameValuePair("idb_5436", User_ID_Selected));
					params2.add(new BasicNameValuePair("nama_654", nama_654[parInput-1]));
					params2.add(new BasicNameValuePair("goals", goals[parInput-1]));
					params2.add(new BasicNameValuePair("per", Periode_ID_Selected));
					JSONObject json = jParser.makeHttpRequest(url, "POST", params2);
					try {
					    success = json.getInt(TAG_SUCCESS);
					    // Null signals success; any other outcome, including a thrown exception or
					    // a missing "success" key, falls through to "0".
					    if (success == 1) return null;
					} catch (JSONException e) {
					}
				} catch (Exception e) {
				}
				return "0";
			}

			@Override
			protected void onPostExecute(String file_url) {
				// On any failure the chain stops: rows already sent stay sent and later rows are
				// not sent.
				if (file_url != null) {
					pDialog.dismiss();
					Toast.makeText(InputIntenary.this, "Server Bermasalah.", Toast.LENGTH_SHORT).show();
				} else if(parInput>=jumlahInput){
					pDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(InputIntenary.this, "Berhasil Di Simpan !.",Toast.LENGTH_SHORT).show();
						}
					});
					finish();
				}else{
					// Advances before starting the next task, which reads parInput in
					// doInBackground.
					parInput++;
					new InsertIntenary().execute();
				}
			}
		}

}
