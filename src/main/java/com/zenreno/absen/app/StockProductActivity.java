/*
 * Loads the product list for the session's principal from the server in a background task while a
 * blocking progress dialog is shown. On success it fills three parallel arrays, turns them into
 * ItemProduct entries and stores both in DataManager's static fields. It then builds a five-tab
 * ViewPager with a per-tab indicator colour. If loading fails, only a toast is shown and the pager
 * is never set up. Pressing back asks for confirmation before finishing.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StockProductActivity extends Activity {
	/**
	 * The tab count passed to the adapter comes from Titles.length, so adding a title adds a page.
	 */
	ViewPagerAdapter adapter2; ViewPager pager; SlidingTabLayout tabs; CharSequence Titles[] = {"OOS", "SELL OUT", "STOCK AKHIR", "SISO", "FACING SHARE"};
	int Numboftabs = 0; private ProgressDialog pDialog; private SessionManager session;
	private JSONArray json1;
	private ArrayList<ItemProduct> product_list = new ArrayList<ItemProduct>();
	private String[] NAMA, KODE, GABUNGAN;
	private SharedPreferences prefs; private ProgressDialog progress;
	private String category, categoryid, user_id; private TextView txtheader;
	private Typeface bold, normal; private ListView listView;
	@Override
	public void onBackPressed() {
		// Only "YA" finishes the activity; "TIDAK" just closes the dialog and stays on the page.
		AlertDialog.Builder alertt = new AlertDialog.Builder(this); alertt.setTitle("KELUAR HALAMAN");
		alertt.setMessage("Anda yakin Keluar Halaman ?");
		alertt.setPositiveButton("YA", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int whichButton) { finish(); }
		});
		alertt.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int whichButton) { }
		});
		alertt.show();
	}
	/**
	 * Dismissing here keeps a progress dialog from the task from outliving the activity's window.
	 */
	@Override public void onDestroy() { super.onDestroy(); if (pDialog != null) pDialog.dismiss(); }
	boolean cbonline;
	public static StockProductActivity newInstance() { return new StockProductActivity(); }
	/**
	 * Requires KODE, NAMA and GABUNGAN to be filled with equal lengths by GetProduct; entry n of
	 * each array forms one ItemProduct, and the arrays and list go into DataManager before the
	 * adapter is created.
	 */
	private void setPagger() {
		DataManager.KODE = KODE; DataManager.NAME = NAMA; DataManager.GABUNGAN = GABUNGAN;
		for (int n = 0; n < KODE.length; n++) {
			ItemProduct data = new ItemProduct();
			data.setGabungan(GABUNGAN[n]); data.setKode(KODE[n]); data.setNama(NAMA[n]); product_list.add(data);
		}
		DataManager.item_product_global  = product_list;
		adapter2 = new ViewPagerAdapter(getFragmentManager(),Titles, Titles.length); 
		// With five pages, a limit of 5 keeps every other page alive from any position, since the
		// farthest page is only 4 away.
		pager.setAdapter(adapter2); pager.setOffscreenPageLimit(5); 
		tabs.setDistributeEvenly(true); 
		// Setting Custom Color for the Scroll bar indicator of the Tab View
		tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			// Positions 0–3 each get their own colour; any later position, such as 4 (FACING
			// SHARE), falls through to tabsScrollColor6.
			@Override public int getIndicatorColor(int position) {
				if (position==0) return getResources().getColor(R.color.tabsScrollColor);
				if (position==1) return getResources().getColor(R.color.tabsScrollColor2);
				if (position==2) return getResources().getColor(R.color.tabsScrollColor5);
				if (position==3) return getResources().getColor(R.color.tabsScrollColor4);
				return getResources().getColor(R.color.tabsScrollColor6);
			}
		}); tabs.setViewPager(pager);
	}
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); setContentView(R.layout.activity_sp); 
		session = new SessionManager(this);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (SlidingTabLayout) findViewById(R.id.tabs);
		// Products are fetched on every start, also when the activity is recreated from saved state.
	       new GetProduct().execute();
	} 
	/**
	 * PRODUCT ends as "1" on success, "-" when the server's success field is not 1, and stays ""
	 * if any exception is caught.
	 */
	public class GetProduct extends AsyncTask<String, String, String> {
		public String PRODUCT = "";
		@Override protected void onPreExecute() {
			// Because the dialog is not cancelable, the user cannot interact until onPostExecute
			// dismisses it.
			super.onPreExecute(); pDialog = new ProgressDialog(StockProductActivity.this); pDialog.setMessage("Pleas Wait ...");
			pDialog.setIndeterminate(false);  pDialog.setCancelable(false); pDialog.show();
		}
		@Override protected String doInBackground(String... params) {
			try {
				Database jParser = new Database(); String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder) + "/" + "GetProduct.php";
				String TAG_SUCCESS = "success"; List<NameValuePair> params2 = new ArrayList<>();
				// Sends the principal id from the session as the only query parameter of the GET
				// request.
				params2.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple()));
				JSONObject json = jParser.makeHttpRequest(url, "GET", params2);
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray p = json.getJSONArray("product");
					KODE = new String[p.length()]; NAMA = new String[p.length()]; GABUNGAN = new String[p.length()];
					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i); KODE[i] = c.getString("idProduk").trim();
						// GABUNGAN joins code and name, so kode "A1" with nama "Sabun" becomes "A1
						// - Sabun", while KODE holds idProduk instead.
						NAMA[i] = c.getString("nama").trim(); GABUNGAN[i] = c.getString("kode").trim() + " - " + c.getString("nama").trim();
					} PRODUCT = "1"; return null;
				} else PRODUCT = "-"; } catch (Exception e) { }
			return null;
		}
		@Override protected void onPostExecute(String file_url) {
			// Runs on the UI thread after doInBackground, so the dialog is dismissed before either
			// outcome is shown.
			pDialog.dismiss();
			// Anything but a fully loaded product list (including a failed request) shows the error
			if (!PRODUCT.equalsIgnoreCase("1")) runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(StockProductActivity.this, "Data Product Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
				}
			}); else setPagger();
		}
	}
}
