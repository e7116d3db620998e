/*
 * Main menu after login. It takes the user's name and id from the starting intent and routes each
 * of its ten buttons to a screen. On creation it loads the product list for the principle stored
 * in the session into DataManager's shared arrays. CHECK IN and CHECK OUT open the same CheckIn
 * screen and differ only in the st extra. Leaving with the back key first asks for confirmation.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MenuUtama extends Activity implements View.OnClickListener {
	/**
	 * Hold the "key" and "id" extras; getStringExtra returns null for an absent extra, and that
	 * null is then passed on to CheckIn.
	 */
	private String namaUser = "", IDUSER = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_utama);

		namaUser = getIntent().getStringExtra("key");
		IDUSER = getIntent().getStringExtra("id");

		// Each id here needs a matching case in onClick, because this activity is the listener for
		// all of them.
		int[] ids = { R.id.bCheckin, R.id.bCheckout, R.id.bStockProduct,
				R.id.bOOS, R.id.bSA, R.id.bSurvey, R.id.bIntenary, R.id.bWork,
				R.id.bBroadcast, R.id.bMapLive };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Its dialog is not cancelable, so the menu is blocked until the product load ends.
		new GetProduct().execute();
	}

	// Loads the products of the user's principle for OUT OF STOCK and STOCK AVAILABILITY,
	// read as StockProductActivity reads them; a failed load leaves none.
	private class GetProduct extends AsyncTask<String, String, String[][]> {
		/**
		 * Kept inside the task, so no other task can replace the dialog this one dismisses.
		 */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(MenuUtama.this);
			pDialog.setMessage("Pleas Wait ...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String[][] doInBackground(String... params) {
			try {
				String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder) + "/GetProduct.php";
				List<NameValuePair> params2 = new ArrayList<>();
				// The principle id comes from the session, not the intent; an empty id is still
				// sent, as an empty parameter.
				params2.add(new BasicNameValuePair("bar_daf3545", new SessionManager(MenuUtama.this).getIdPrinciple()));
				JSONObject json = new Database().makeHttpRequest(url, "GET", params2);
				JSONArray p = json.getJSONArray("product");
				// Row 0 holds product ids, row 1 names, and row 2 labels built as kode + " - " +
				// nama; e.g. kode "A1" and nama "Sabun" give "A1 - Sabun".
				String[][] data = new String[3][p.length()];
				for (int i = 0; i < p.length(); i++) {
					JSONObject c = p.getJSONObject(i);
					data[0][i] = c.getString("idProduk").trim();
					data[1][i] = c.getString("nama").trim();
					data[2][i] = c.getString("kode").trim() + " - " + data[1][i];
				}
				// The arrays are built before success is checked, so an answer whose success is
				// not 1 is dropped here and the empty result below is used.
				if (json.getInt("success") == 1)
					return data;
			} catch (Exception e) {
			}
			// Three empty rows keep the indexing in onPostExecute valid, so DataManager is reset
			// to empty arrays, never null.
			return new String[3][0];
		}

		@Override
		protected void onPostExecute(String[][] data) {
			pDialog.dismiss();
			// Assigned on the UI thread, replacing any earlier list; a screen that reads
			// DataManager before this point sees the previous arrays.
			DataManager.KODE = data[0];
			DataManager.NAME = data[1];
			DataManager.GABUNGAN = data[2];
		}
	}

	private void bukaCheckIn(String st) {
		Intent buka = new Intent(this, CheckIn.class);
		buka.putExtra("key", namaUser);
		buka.putExtra("id", IDUSER);
		buka.putExtra("st", st);
		startActivity(buka);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bCheckin:
			bukaCheckIn("1");
			break;
		case R.id.bCheckout:
			bukaCheckIn("2");
			break;
		case R.id.bStockProduct:
			startActivity(new Intent(this, StockProductActivity.class));
			break;
		case R.id.bOOS:
			startActivity(new Intent(this, OOSActivity.class));
			break;
		case R.id.bSA:
			startActivity(new Intent(this, SAActivity.class));
			break;
		case R.id.bSurvey:
			startActivity(new Intent(this, SurveyActivity1.class));
			break;
		case R.id.bIntenary:
			startActivity(new Intent(this, MenuUtamaIntenary.class));
			break;
		case R.id.bWork:
			startActivity(new Intent(this, WorkActivty.class));
			break;
		case R.id.bBroadcast:
			startActivity(new Intent(this, BroadcastActivity.class));
			break;
		case R.id.bMapLive:
			startActivity(new Intent(this, MapLiveMonitoringActivity.class));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertt = new AlertDialog.Builder(this);
		alertt.setTitle("KELUAR HALAMAN");
		alertt.setMessage("Anda yakin Keluar Halaman ?");
		// Only YA closes the menu; TIDAK leaves the menu open as the dialog closes.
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
