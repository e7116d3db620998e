/*
 * Registration screen. On start it loads the principles from the server into the spinner; the
 * submit button collects six fields and posts them as a new account. GetPrinciple fills the
 * parallel arrays namaP and idP, so the spinner position the user picks indexes idP for the id
 * that is sent. Both tasks share one pDialog field, each showing it before its work and dismissing
 * it after. A successful registration closes the screen; any other outcome keeps it open with a
 * toast.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Daftar extends Activity {
	private EditText etUser, etPass, etNama, etEmail, etNoHp;
	private Spinner spPrinciple;
	private ProgressDialog pDialog;
	/**
	 * Parallel arrays: namaP[i] is shown in the spinner and idP[i] is the id sent for it. They
	 * start empty so the spinner adapter and the click handler have arrays even when no load
	 * succeeds.
	 */
	private String[] namaP = new String[0], idP = new String[0];
	/**
	 * Written on the UI thread by the click handler and then read by InsertDaftar in the
	 * background, so they hold the values from the last click.
	 */
	private String sUser, sPass, sNama, sEmail, sNoHp, sIdp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daftar);

		etUser = (EditText) findViewById(R.id.etUser);
		etPass = (EditText) findViewById(R.id.etPass);
		etNama = (EditText) findViewById(R.id.etNama);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etNoHp = (EditText) findViewById(R.id.etNoHp);
		spPrinciple = (Spinner) findViewById(R.id.spPrinciple);

		findViewById(R.id.bDaftar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sUser = etUser.getText().toString();
				sPass = etPass.getText().toString();
				sNama = etNama.getText().toString();
				sEmail = etEmail.getText().toString();
				sNoHp = etNoHp.getText().toString();
				int pos = spPrinciple.getSelectedItemPosition();
				// With no principles loaded the spinner has no selection and returns -1. That maps
				// to an empty id, so the empty-field toast shows instead of an index error.
				sIdp = pos < 0 ? "" : idP[pos];

				if (sUser.equals("") || sPass.equals("") || sNama.equals("")
						|| sEmail.equals("") || sNoHp.equals("") || sIdp.equals("")) {
					Toast.makeText(Daftar.this, "Field Tidak Boleh Kosong !!",
							Toast.LENGTH_SHORT).show();
				} else {
					new InsertDaftar().execute();
				}
			}
		});

		// Started after the listener is set; the dialog it shows is not cancelable, so the form is
		// blocked until the list arrives.
		new GetPrinciple().execute();
	}

	public class GetPrinciple extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Daftar.this);
			pDialog.setMessage("Get Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				String url = "http://" + getString(R.string.url) + "/"
						+ getString(R.string.folder) + "/GetPrinciple.php";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				JSONObject json = jParser.makeHttpRequest(url, "GET", params);
				// The arrays are replaced only when success is 1. Otherwise, or if the request or
				// parsing throws first, the earlier arrays stay and the spinner shows those.
				if (json.getInt("success") == 1) {
					JSONArray p = json.getJSONArray("barcode");
					namaP = new String[p.length()];
					idP = new String[p.length()];
					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);
						// Values are trimmed, so surrounding whitespace from the server reaches
						// neither the spinner nor the posted id.
						namaP[i] = c.getString("nama").trim();
						idP[i] = c.getString("idPrinciple").trim();
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Runs on the UI thread after doInBackground, so the adapter is built from whatever
			// namaP holds at that point.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(Daftar.this,
					android.R.layout.simple_spinner_item, namaP);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spPrinciple.setAdapter(adapter);
		}
	}

	public class InsertDaftar extends AsyncTask<String, String, String> {
		int success = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Daftar.this);
			pDialog.setMessage("Sending Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				String url = "http://" + getString(R.string.url) + "/"
						+ getString(R.string.folder) + "/InsertDaftar.php";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("usr", sUser));
				params.add(new BasicNameValuePair("pss", sPass));
				params.add(new BasicNameValuePair("nama", sNama));
				params.add(new BasicNameValuePair("email", sEmail));
				params.add(new BasicNameValuePair("nohp", sNoHp));
				params.add(new BasicNameValuePair("idp", sIdp));
				// success keeps its initial 0 if the request throws or the answer has no success
				// key, which leads to the else branch in onPostExecute.
				success = jParser.makeHttpRequest(url, "POST", params).getInt("success");
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Only a value of exactly 1 counts as registered; every other value shows the same
			// message.
			if (success == 1) {
				Toast.makeText(Daftar.this, "Pendaftaran Berhasil, Silahkan Login.",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(Daftar.this, "Username Sudah Terpakai !!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
