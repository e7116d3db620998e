/*
 * Screen for listing, adding, editing and deleting periods, each with a name, a principle id and a
 * start and end date. Every onResume runs GetPrinciple, whose onPostExecute starts GetPeriode
 * unless an admin (login type "1") got no principles. GetPeriode fills idPeriode and NamaPeriode,
 * then redraws the list and the principle picker. InsertPeriode and DeletePeriode both reload
 * through GetPeriode when they finish, whatever the server answered. The tasks share the activity
 * fields: background steps write the arrays and selections that the UI thread reads afterwards,
 * and each task's onPreExecute replaces the shared pDialog with its own.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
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

public class DataPeriode extends Activity {
	private Button btgl1, btgl2, binsert;
	/**
	 * Picked start and end dates as "year-month-day"; an empty string means not chosen yet and
	 * blocks the insert.
	 */
	private String stgl1 = "", stgl2 = "";
	private EditText etNamaPeriode;
	private ListView LV;
	private SessionManager session;
	private ProgressDialog pDialog;
	/**
	 * For login type "1" the principle id comes from the dropdown pick, otherwise setAdapter
	 * copies it from the session; it stays empty until one of these runs.
	 */
	private String sNamaPeriode = "", s_id_principle = "";
	/**
	 * Parallel arrays filled by GetPeriode: index i of both describes the same period, which is
	 * also list row i.
	 */
	private String[] NamaPeriode, idPeriode;
	/**
	 * Parallel arrays filled by GetPrinciple; they stay null until a load reports success 1.
	 */
	private String[] namaP, idP;
	/**
	 * Id captured on the UI thread for DeletePeriode to read in its background step.
	 */
	private String s_id_periode_selected = "";
	private ArrayList<Work_ListData> myList = new ArrayList<Work_ListData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_periode);
		session = new SessionManager(DataPeriode.this);

		btgl1 = (Button) findViewById(R.id.btgl1);
		btgl2 = (Button) findViewById(R.id.btgl2);
		binsert = (Button) findViewById(R.id.bInsert);

		btgl1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCalender(0);
			}
		});
		btgl2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCalender(1);
			}
		});
		binsert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is read at click time, so edits after an earlier failed insert are
				// picked up.
				sNamaPeriode = etNamaPeriode.getText().toString();

				// All four values must be non-empty. For login type "1" the principle stays empty
				// until a name is picked from the dropdown, because typing alone does not set the
				// id.
				if (stgl1.equalsIgnoreCase("")
						|| stgl2.equalsIgnoreCase("")
						|| sNamaPeriode.equalsIgnoreCase("")
						|| s_id_principle.equalsIgnoreCase("")) {
					Toast.makeText(DataPeriode.this, "Field Harus Terisi Semua.!", Toast.LENGTH_SHORT).show();
				} else {
					new InsertPeriode().execute();
				}
			}
		});

		etNamaPeriode = (EditText) findViewById(R.id.etNamaPeriode);
		LV = (ListView) findViewById(R.id.listView1);
		LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,final int position, long arg3) {
				// Each row tap opens a small dialog whose only content is a list of two actions.
				android.app.AlertDialog.Builder alertt = new android.app.AlertDialog.Builder(
						DataPeriode.this);
				final android.app.AlertDialog alert = alertt.create();

				ListView LVS = new ListView(DataPeriode.this);
				final String DATA[] = { "Edit Data", "Delete Data" };

				ArrayList<String> optionList = new ArrayList<String>();
				optionList.addAll(Arrays.asList(DATA));
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
						DataPeriode.this,android.R.layout.simple_list_item_1, optionList);
				LVS.setAdapter(listAdapter);
				LVS.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int which, long arg3) {
						// Dismissed first so the option dialog does not stay on top of the WebView
						// or the progress dialog.
						alert.dismiss();

						// which follows the order of DATA: 0 is edit, anything else is delete.
						if (which == 0) {
							Intent bk = new Intent(DataPeriode.this,WebViewActivity.class);
							// position can index idPeriode because setDataInList builds rows in
							// the same order as the array.
							bk.putExtra("url", getString(R.string.url_upload)+ "?q=periode_edit&id="
											+ idPeriode[position]+ "&key=API_KEY_PLACEHOLDER&level="
											+session.getLogintype()+"&princ="+session.getIdPrinciple());
							startActivity(bk);
						} else {
							// The id is copied before idPeriode may be set to null below.
							s_id_periode_selected = idPeriode[position];

							// When the last row is deleted, the list and array are cleared now.
							// GetPeriode only replaces idPeriode on success 1, and setDataInList
							// skips a null array, so the deleted row cannot be drawn again.
							if (idPeriode.length == 1) {
								LV.setAdapter(null);
								idPeriode = null;
							}

							new DeletePeriode().execute();
						}
					}
				});

				alert.setView(LVS);
				alert.show();
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every return to the screen, including after the edit WebView closes, so edits
		// made there show up.
		new GetPrinciple().execute();
	}

	/**
	 * With a null idPeriode the current adapter is left as it is; otherwise the rows are rebuilt
	 * from NamaPeriode, one per id.
	 */
	private void setDataInList(){
		if (idPeriode != null) {
			myList.clear();
			for (int i = 0; i < idPeriode.length; i++) {
				Work_ListData ld = new Work_ListData();
				ld.setNamaO(NamaPeriode[i]);
				myList.add(ld);
			}

			LV.setAdapter(new DataPeriode_BaseAdapter(DataPeriode.this,myList));
		}
	}

	/**
	 * Called after every GetPeriode, so for login type "1" the picker and its listeners are set up
	 * again each time.
	 */
	private void setAdapter(){
		final AutoCompleteTextView acTextView3 = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		if (session.getLogintype().equalsIgnoreCase("1")) {
			acTextView3.setHint("Cari Principle");
			// Suggestions start after one typed character.
			acTextView3.setThreshold(1);
			List<String> wordList3 = new ArrayList<String>();
			Collections.addAll(wordList3, namaP);

			AutoCompleteAdapter adapter3 = new AutoCompleteAdapter(this,
					android.R.layout.simple_dropdown_item_1line, android.R.id.text1, wordList3);
			acTextView3.setAdapter(adapter3);
			adapter3.notifyDataSetChanged();

			acTextView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					String selected = (String) parent.getItemAtPosition(position);
					// The name is mapped back to its id by its position in namaP; if two
					// principles share a name, the first one's id is used.
					int pos = Arrays.asList(namaP).indexOf(selected);

					s_id_principle = idP[pos];
				}
			});

			// Only this drawable's width is used, to size the tap zone that clears the text.
			final Drawable x3 = getResources().getDrawable(android.R.drawable.ic_delete);
			acTextView3.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Index 2 is the right-hand drawable; without one there is no clear zone and
					// the touch passes on.
					if (acTextView3.getCompoundDrawables()[2] == null) {
						return false;
					}
					if (event.getAction() != MotionEvent.ACTION_UP) {
						return false;
					}
					// Example: with width 500, right padding 10 and a 40-pixel icon, a tap at x
					// greater than 450 clears the field.
					if (event.getX() > acTextView3.getWidth()
							- acTextView3.getPaddingRight()
							- x3.getIntrinsicWidth()) {
						acTextView3.setText("");
					}
					// Always false, so the view still handles the touch normally (cursor,
					// dropdown) after a clear.
					return false;
				}
			});
		} else {
			// Other login types cannot choose; the principle is fixed to the session's.
			acTextView3.setVisibility(View.GONE);
			s_id_principle = session.getIdPrinciple();
		}
	}

	/**
	 * index 0 sets the start date; any other value sets the end date.
	 */
	private void showCalender(final int index) {
		android.app.AlertDialog.Builder alertt = new android.app.AlertDialog.Builder(DataPeriode.this);
		alertt.setTitle("PILIH TGL");

		LayoutInflater inflater = LayoutInflater.from(DataPeriode.this);
		final DatePicker datePicker = (DatePicker) inflater.inflate(R.layout.datepicker, null);
		alertt.setPositiveButton("YA", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (index==0) {
					// DatePicker months are zero-based, hence +1; nothing is zero-padded, so month
					// index 0 becomes "1", not "01".
					stgl1 = datePicker.getYear() + "-"+ (datePicker.getMonth() + 1) +"-"+ datePicker.getDayOfMonth();
					btgl1.setText(stgl1);
				} else {
					stgl2 = datePicker.getYear() + "-"+ (datePicker.getMonth() + 1) +"-"+ datePicker.getDayOfMonth();
					btgl2.setText(stgl2);
				}
			}
		});
		alertt.setNegativeButton("TIDAK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (index==0) {
					// Cancel clears the stored date, but the button keeps its old text, so the
					// insert is refused until a date is picked again.
					stgl1 = "";
				} else {
					stgl2 = "";
				}
			}
		});
		alertt.setView(datePicker);
		alertt.show();
	}

	/**
	 * Returns null only when the server reports success 1; any exception, missing key or other
	 * success value returns "0".
	 */
	public class InsertPeriode extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DataPeriode.this);
			pDialog.setMessage("Sending Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				String url = "http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/insertPeriode.php";
				JSONObject json;

				String TAG_SUCCESS = "success";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idb_5436", sNamaPeriode));
				params.add(new BasicNameValuePair("nama_654", s_id_principle));
				params.add(new BasicNameValuePair("tgl1", stgl1));
				params.add(new BasicNameValuePair("tgl2", stgl2));
				// Sent as POST; the period name and principle id go under the parameter keys shown
				// above, and the two dates under tgl1 and tgl2.
				json = jParser.makeHttpRequest(url, "POST", params);

				try {
					// A missing or non-integer "success" key is caught here and falls through to
					// "0".
					if (json.getInt(TAG_SUCCESS) == 1) return null;
				} catch (JSONException e) {
				}

			} catch (Exception e) {
			}

			return "0";
		}

		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// A non-null result means failure; the list reloads in either case.
			if (file_url != null) Toast.makeText(DataPeriode.this, "Server Bermasalah.", Toast.LENGTH_SHORT).show();
			new GetPeriode().execute();
		}
	}

	public class DeletePeriode extends AsyncTask<String, String, String> {
		/**
		 * Becomes "1" only on success 1; any exception or other value leaves it empty, which
		 * triggers the error toast.
		 */
		public String PRODUCT = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DataPeriode.this);
			pDialog.setMessage("Deleting ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				String url = "http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/deletePeriode.php";

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("bar_daf3545",s_id_periode_selected));
				// The selected id is sent as a GET parameter.
				if (jParser.makeHttpRequest(url, "GET", params).getInt("success") == 1) PRODUCT = "1";
			} catch (Exception e) {
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (!PRODUCT.equals("1")) Toast.makeText(DataPeriode.this, "Server Bermasalah.", Toast.LENGTH_SHORT).show();
			new GetPeriode().execute();
		}
	}

	public class GetPeriode extends AsyncTask<String, String, String> {
		/**
		 * Stays "" only when the request or reading "success" throws; otherwise it holds that
		 * value as text, so success 0 shows no toast and keeps the old arrays.
		 */
		public String PRODUCT = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DataPeriode.this);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				String url = "http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/getPeriode.php";

				JSONObject json;
				int success;

				String TAG_SUCCESS = "success";
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// Login type "1" asks for periods of every principle; others ask only for the
				// session's principle.
				if (session.getLogintype().equalsIgnoreCase("1")) {
					params.add(new BasicNameValuePair("bar_daf3545", "all"));
				}
				else {
					params.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple()));
				}

				json = jParser.makeHttpRequest(url, "GET", params);
				success = json.getInt(TAG_SUCCESS);
				PRODUCT = "" + success;
				if (success == 1) {
					JSONArray p = json.getJSONArray("periode");
					// Both arrays are reallocated to the response length, so an empty JSON array
					// yields zero rows.
					idPeriode = new String[p.length()];
					NamaPeriode = new String[p.length()];

					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);
						idPeriode[i] = c.getString("id").trim();
						NamaPeriode[i] = c.getString("nama").trim();
					}
				}

			} catch (Exception e) {
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			if (PRODUCT.equals("")) Toast.makeText(DataPeriode.this, "Server Bermasalah.", Toast.LENGTH_SHORT).show();

			// The list is drawn first, then the principle picker is rebuilt from namaP and idP.
			setDataInList();
			setAdapter();
		}
	}

	/**
	 * Loads all principles into namaP and idP for the dropdown; its onPostExecute decides whether
	 * the period list is loaded next.
	 */
	public class GetPrinciple extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DataPeriode.this);
			pDialog.setMessage("Get Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				String url = "http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/GetPrinciple.php";

				JSONObject json;
				int success;

				String TAG_SUCCESS = "success";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sends a fixed "-" value for this parameter.
				params.add(new BasicNameValuePair("bar_daf3545", "-"));

				json = jParser.makeHttpRequest(url, "GET", params);
				success = json.getInt(TAG_SUCCESS);
				// With any other success value namaP and idP keep their previous contents.
				if (success == 1) {

					JSONArray p = json.getJSONArray("barcode");
					namaP = new String[p.length()];
					idP = new String[p.length()];

					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);
						namaP[i] = c.getString("nama").trim();
						idP[i] = c.getString("idPrinciple").trim();
					}
				}

			} catch (Exception e) {
			}

			return null;

		}

		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();

			// an admin picks the principle from namaP, which a failed request leaves empty
			if (namaP == null && session.getLogintype().equalsIgnoreCase("1"))
				Toast.makeText(DataPeriode.this, "Data Principle Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
			else new GetPeriode().execute();
		}
	}
}
