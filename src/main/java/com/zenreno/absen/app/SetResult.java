/*
 * Confirmation screen for a check in. It shows the outlet, area, account, province, user, date and
 * time from the intent, and the button posts id, barcode, coordinates, date and time to the
 * server. On success it saves the outlet into the session and closes; otherwise it shows the
 * failure text and stays. The script name and both messages are protected fields, so
 * SetResultChekout reuses the whole flow by changing only them and simpanSession.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetResult extends Activity {
	/**
	 * A subclass overwrites these in an instance initializer, which runs at construction, before
	 * onCreate and any request.
	 */
	protected String php = "InsertCheckin.php", sukses = "CHECK IN BERHASIL.",
			gagal = "ANDA MASIH CHECK IN DI OUTLET LAIN, SILAHKAN CHECK OUT TERLEBIH DAHULU.";
	protected Bundle extras;
	protected SessionManager session;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_result);
		session = new SessionManager(this);
		extras = getIntent().getExtras();

		int[] tv = { R.id.tvOutlet, R.id.tvArea, R.id.tvAccount, R.id.tvProvinsi,
				R.id.tvUser, R.id.tvTanggal, R.id.tvJam };
		// key[i] fills tv[i], so the two arrays must keep the same length and order.
		String[] key = { "namaPO", "namaPA", "namaPAC", "provinsi", "nu", "dt", "tm" };
		for (int i = 0; i < tv.length; i++) {
			((TextView) findViewById(tv[i])).setText(extras.getString(key[i]));
		}

		findViewById(R.id.bProses).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ProsesCheck().execute();
			}
		});
	}

	/**
	 * Called only after the server reports success, so the session keeps the outlet of the last
	 * check in that succeeded.
	 */
	protected void simpanSession() {
		session.setNameOutlet(extras.getString("namaPO"));
		session.setIDOutlet(extras.getString("barcode"));
	}

	public class ProsesCheck extends AsyncTask<String, String, String> {
		int success = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SetResult.this);
			pDialog.setMessage("Sending Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				String url = "http://" + getString(R.string.url) + "/"
						+ getString(R.string.folder) + "/" + php;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Each extra is sent under its own name; a missing extra gives null, which
				// Database sends as an empty value.
				for (String k : new String[] { "id", "barcode", "LAT", "LOLAT", "dt", "tm" }) {
					params.add(new BasicNameValuePair(k, extras.getString(k)));
				}
				// success stays 0 if the request or parsing throws, which leads to the gagal
				// message.
				success = jParser.makeHttpRequest(url, "POST", params).getInt("success");
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (success == 1) {
				simpanSession();
				Toast.makeText(SetResult.this, sukses, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(SetResult.this, gagal, Toast.LENGTH_LONG).show();
			}
		}
	}
}
