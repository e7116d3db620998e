/*
 * Runs the check-in and check-out screen for outlets. A location listener waits for a fix that is
 * not from a mock provider and is at least as accurate as the session's GPS lock value; it then
 * stores the coordinates, turns the indicator green and, on the first such fix, asks the server
 * for nearby outlets. The user either taps an outlet in the returned list, which is accepted only
 * within the session's distance tolerance, or scans a code that is looked up on the server. Both
 * paths fill the same outlet fields and end in StartActivity, which passes them to a result screen
 * chosen by the "st" extra. The two AsyncTasks share the activity's fields: doInBackground writes
 * them and the UI thread reads them after onPostExecute.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the scanner and refresh buttons through onClick; every other listener is an
 * anonymous or inner class.
 */
public class CheckIn extends Activity implements View.OnClickListener {
	LocationManager locationManager;
	private ProgressDialog pDialog;
	/**
	 * LAT holds the latitude and LOLAT the longitude of the last accepted fix, as strings; an
	 * empty string means no accepted fix yet, and onClick then refuses to open the scanner.
	 */
	private String LAT = "";
	private String LOLAT = "";
	private String BARCODE = "";
	private String namaOutlet = "";
	private String namaAccount = "";
	private String namaArea = "";
	private String namaProvinsi = "";
	/**
	 * Outcome flag of ProsesBarcode: "1" after a lookup that returned success 1, "-" after any
	 * other reply or an exception.
	 */
	private String PRODUCT = "-";
	private String namaUser = "";
	/**
	 * Set to 1 just before a result screen starts, so that onPause finishes this activity once it
	 * goes to the background.
	 */
	private int finishOnPause = 0;
	ImageView SCAN, REF, INDOKATOR;
	private InterstitialAd interstitial;

	/**
	 * SATcek comes from the "st" extra: "1" sends StartActivity to SetResult, and any other value
	 * sends it to SetResultChekout.
	 */
	protected String IDUSER = "", SATcek = "";
	/**
	 * Set true just before the scanner opens, so that the onResume that follows its return keeps
	 * LAT and LOLAT instead of clearing them.
	 */
	private boolean STATBAR = false;
	/**
	 * False while GetNearbyOutlet runs and true after it finishes, whether or not it succeeded;
	 * the scanner button does nothing while it is false.
	 */
	private boolean barcodeReady = false;
	/**
	 * Selected by the radio group: "GPS" in any case picks the GPS provider, and any other label
	 * picks the network provider.
	 */
	protected String BASE_GPS = "GPS";
	private TextView tvJarak, tvNamaOutlet;
	/**
	 * Parallel arrays filled by GetNearbyOutlet; the same index in each array describes the same
	 * outlet from the server's "nearby" list.
	 */
	private String[] aBARCODE, adistanceG, adateN, atimeN;
	private String dateN = "", timeN = "", namaG = "", idOutletG = "",
			distanceG = "";
	private String[] anamaOutlet, anamaArea, anamaAccount, anamaProvinsi = null;
	private String[] outletLabels;
	private LinearLayout outletLayout;
	private ListView list_view;
	TextView USER;
	Bitmap greenIndicatorBitmap;
	private SessionManager session;
	Bitmap Merah;
	LocationListener mlocListener ;
	TextView tvACC;

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertt = new AlertDialog.Builder(CheckIn.this);
		alertt.setTitle("KELUAR HALAMAN");
		alertt.setMessage("Anda yakin Keluar Halaman ?");
		alertt.setPositiveButton("YA",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

		alertt.setNegativeButton("TIDAK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		alertt.show();
	}
	/**
	 * Makes sure only the first accepted fix in the activity's lifetime starts GetNearbyOutlet
	 * automatically; nothing resets it.
	 */
	private boolean FCHECK = false;

	/**
	 * Only the exact string "1" in the secure mock-location setting counts as enabled, so a null
	 * or any other value returns false.
	 */
	public static boolean isMockSettingsON(Context context) {
		// returns true if mock location enabled, false if not enabled or not set.
		if (!"1".equals(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION)))
			return false;
		else
			return true;
	}

	/**
	 * Counts installed packages other than this app that request the mock-location permission. A
	 * package that disappears between listing and lookup throws NameNotFoundException and is
	 * skipped.
	 */
	public static boolean areThereMockPermissionApps(Context context) {
		int count = 0;

		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo applicationInfo : packages) {
			try {
				PackageInfo packageInfo = pm.getPackageInfo(
						applicationInfo.packageName, PackageManager.GET_PERMISSIONS);

				// Get Permissions
				String[] requestedPermissions = packageInfo.requestedPermissions;

				if (requestedPermissions != null) {
					for (int i = 0; i < requestedPermissions.length; i++) {
						if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION")
								&& !applicationInfo.packageName.equals(context.getPackageName()))
						{
							count++;
						}
					}
				}
			}
			catch (PackageManager.NameNotFoundException e) {}
		}

		if (count > 0)
			return true;
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkin);

		session = new SessionManager(this);

		// The caller must supply the "key", "st" and "id" extras; they become namaUser, SATcek and
		// IDUSER.
		Bundle extras = getIntent().getExtras();

		namaUser = extras.getString("key");
		SATcek = extras.getString("st");
		IDUSER = extras.getString("id");

		setVar();
		SCAN.setOnClickListener(this);
		REF.setOnClickListener(this);


		AdView mAdView = (AdView) findViewById(R.id.adView3);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		 mlocListener = new MyLocationListener();

		// When GPS is off, this opens the location settings and registers no listener; onResume
		// repeats the same check when the user comes back.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Intent I = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(I);
		} else {
			if (BASE_GPS.equalsIgnoreCase("GPS")) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
			} else {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
			}
		}

		greenIndicatorBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.green);

		Merah = BitmapFactory.decodeResource(getResources(), R.drawable.red);

		// Keeps the screen on while the user waits for an accurate fix.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tvACC.setText("");
		// After a return from the scanner the coordinates are kept once and the flag is cleared;
		// on any other resume they are wiped, so a new fix is needed before scanning.
		if (STATBAR == false) {
			LOLAT = "";
			LAT = "";
		} else {
			STATBAR = false;
		}
		// Every resume starts with the red indicator; only a fresh accepted fix in
		// onLocationChanged turns it green.
		INDOKATOR.setImageBitmap(Merah);

		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Intent I = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(I);
		} else {
			if (BASE_GPS.equalsIgnoreCase("GPS")) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
			} else {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
			}
		}
	}

	private void setVar() {
		list_view = (ListView) findViewById(R.id.list_view);
		USER = (TextView) findViewById(R.id.TVUser);
		tvJarak = (TextView) findViewById(R.id.tvJarak);
		tvNamaOutlet = (TextView) findViewById(R.id.tvNamaOutet);
		tvACC = (TextView) findViewById(R.id.tvACC);

		SCAN = (ImageView) findViewById(R.id.BScanner);

		INDOKATOR = (ImageView) findViewById(R.id.IVindokator);
		REF = (ImageView) findViewById(R.id.BRefresh);
		outletLayout = (LinearLayout) findViewById(R.id.vOUTLET);
		outletLayout.setVisibility(View.GONE);
		// Tapping the outlet summary runs the nearby lookup again, unless the mock-location
		// setting is on.
		outletLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isMockSettingsON(CheckIn.this) == true) {
					Toast.makeText(CheckIn.this,
							"FAKE GPS Aktif, Mohon Non-akifkan terlebih dahulu dan Uninstall",
							Toast.LENGTH_SHORT).show();
				} else {
					new GetNearbyOutlet().execute();
				}
			}
		});

		USER.setText(Login.Nama);

		RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		RadioButton button = (RadioButton) rGroup.findViewById(rGroup
				.getCheckedRadioButtonId());

		// The checked button's trimmed label becomes BASE_GPS, and updates are requested at once
		// from the matching provider.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton) rGroup
						.findViewById(checkedId);
				boolean isChecked = checkedRadioButton.isChecked();
				if (isChecked) {
					BASE_GPS = checkedRadioButton.getText().toString().trim();
					if (BASE_GPS.equalsIgnoreCase("GPS")) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
					} else {
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
					}

				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BScanner:

			// Clicks are ignored until a nearby lookup has finished at least once.
			if (barcodeReady == true) {
				// With no accepted fix, the user is told to wait for the green light and the
				// accuracy limit, and updates are requested again.
				if (LAT.equalsIgnoreCase("") || LOLAT.equalsIgnoreCase("")) {
					Toast.makeText(
							this,
							"Tunggu Lampu Indikator berubah menjadi hijau dan akurasi < "+String.valueOf(session.getLOCKGPS())+" Meter.",
							Toast.LENGTH_LONG).show();
					if (BASE_GPS.equalsIgnoreCase("GPS")) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
					} else {
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 0, 0,
								mlocListener);
					}
				} else {

					if (isMockSettingsON(CheckIn.this) == true) {
						Toast.makeText(CheckIn.this,
								"FAKE GPS Aktif, Mohon Non-akifkan terlebih dahulu dan Uninstall",
								Toast.LENGTH_SHORT).show();
					} else {
						// The flag must be set before the scanner starts, because onResume runs
						// when the scanner returns.
						STATBAR = true;
						Intent intent = new Intent(
								"com.google.zxing.client.android.SCAN");
						intent.putExtra("SCAN_MODE",
								"QR_CODE_MODE,PRODUCT_MODE");
						startActivityForResult(intent, 0);
					}
				}
			}

			break;
		case R.id.BRefresh:
			if (BASE_GPS.equalsIgnoreCase("GPS")) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
			} else {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is shared by both scanner launches; a cancelled scan does nothing.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				BARCODE = intent.getStringExtra("SCAN_RESULT");
				new ProsesBarcode().execute();
			}
		}
	}

	/**
	 * Looks up the scanned BARCODE on the server, fills the outlet fields and the date and time,
	 * then either starts the result screen or reopens the scanner.
	 */
	public class ProsesBarcode extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CheckIn.this);
			pDialog.setMessage("Pleas Wait ...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so it blocks input until onPostExecute or onPause
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Database jParser01 = new Database();
			String url01 = "http://" + getString(R.string.url) + "/"
					+ getString(R.string.folder) + "/GetBarcode_new.php";

			String TAG_SUCCESS = "success";

			List<NameValuePair> params01 = new ArrayList<NameValuePair>();
			params01.add(new BasicNameValuePair("bar_daf3545", BARCODE));
			try {
				JSONObject json01 = jParser01.makeHttpRequest(url01, "GET",
						params01);
				int success = json01.getInt(TAG_SUCCESS);

				if (success == 1) {
					JSONArray p01 = json01.getJSONArray("barcode");
					// When several rows come back, each one overwrites the fields, so the last row
					// wins.
					for (int i = 0; i < p01.length(); i++) {
						JSONObject c01 = p01.getJSONObject(i);

						namaOutlet = c01.getString("namaPO");
						namaArea = c01.getString("namaPA");
						namaAccount = c01.getString("namaPAC");
						namaProvinsi = c01.getString("provinsi");
						dateN = c01.getString("date").trim();
						timeN = c01.getString("time").trim();

					}
					PRODUCT = "1";

				} else {

					PRODUCT = "-";
				}
			} catch (Exception e) {
				PRODUCT = "-";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			pDialog.dismiss();
			// A failed lookup shows a message and opens the scanner again with the same request
			// code.
			if (PRODUCT.equalsIgnoreCase("-")) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(CheckIn.this,
								"ID OUTLET TIDAK TERSEDIA SILAHKAN SCANNING ULANG.",
								Toast.LENGTH_LONG).show();

					}
				});
				Intent intent2 = new Intent(
						"com.google.zxing.client.android.SCAN");
				intent2.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
				startActivityForResult(intent2, 0);
			} else if (!session.getNameOutlet().equalsIgnoreCase("0")) {

				// A stored outlet other than "0" means only that outlet may continue. For example,
				// with "Alpha" stored, a scan of "Beta" only shows the message to check out at
				// Alpha first.
				if (namaOutlet.equalsIgnoreCase(session.getNameOutlet())) {
					StartActivity(timeN, dateN);
				} else {

					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									CheckIn.this,
									"ANDA HARUS CHEKOUT TERLEBIH DAHULU DI OUTLET : "+session.getNameOutlet(),
									Toast.LENGTH_LONG).show();

						}
					});

				}
			} else {
				StartActivity(timeN, dateN);
			}

		}
	}

	/**
	 * Both branches pass the same extras: the barcode, outlet details, coordinates, user name and
	 * id, date and time. Only the target activity differs.
	 */
	private void StartActivity(String time, String date) {
		if (SATcek.equalsIgnoreCase("1")) {

			// The activity finishes on its next onPause, so going back from the result screen does
			// not return here.
			finishOnPause = 1;
			Intent SetResult1 = new Intent(CheckIn.this, SetResult.class);
			SetResult1.putExtra("barcode", BARCODE);
			SetResult1.putExtra("namaPO", namaOutlet);
			SetResult1.putExtra("namaPA", namaArea);
			SetResult1.putExtra("namaPAC", namaAccount);
			SetResult1.putExtra("provinsi", namaProvinsi);
			SetResult1.putExtra("LAT", LAT);
			SetResult1.putExtra("nu", namaUser);
			SetResult1.putExtra("LOLAT", LOLAT);
			SetResult1.putExtra("id", IDUSER);
			SetResult1.putExtra("dt", date);
			SetResult1.putExtra("tm", time);
			startActivity(SetResult1);
		} else {

			finishOnPause = 1;
			Intent SetResult1 = new Intent(CheckIn.this, SetResultChekout.class);
			SetResult1.putExtra("barcode", BARCODE);
			SetResult1.putExtra("namaPO", namaOutlet);
			SetResult1.putExtra("namaPA", namaArea);
			SetResult1.putExtra("namaPAC", namaAccount);
			SetResult1.putExtra("provinsi", namaProvinsi);
			SetResult1.putExtra("LAT", LAT);
			SetResult1.putExtra("nu", namaUser);
			SetResult1.putExtra("LOLAT", LOLAT);
			SetResult1.putExtra("id", IDUSER);
			SetResult1.putExtra("dt", date);
			SetResult1.putExtra("tm", time);
			startActivity(SetResult1);
		}
	}

	/**
	 * Sends the current coordinates to the server and fills the parallel outlet arrays and the
	 * list labels from the "nearby" reply.
	 */
	public class GetNearbyOutlet extends AsyncTask<String, String, String> {
		int success = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CheckIn.this);
			pDialog.setMessage("Pleas Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			success = 0;
			// Scanning stays blocked while this request is in flight.
			barcodeReady = false;
		}

		@Override
		protected String doInBackground(String... params) {
			Database jParser01 = new Database();
			String url01 = "http://" + getString(R.string.url) + "/"
					+ getString(R.string.folder) + "/GetNearbyOutlet.php";

			String TAG_SUCCESS = "success";

			List<NameValuePair> params01 = new ArrayList<NameValuePair>();
			// LAT is sent under the first parameter name and LOLAT under "lolat".
			params01.add(new BasicNameValuePair("bar_daf3545", String
					.valueOf(LAT)));
			params01.add(new BasicNameValuePair("lolat",
					String.valueOf(LOLAT)));
			try {
				JSONObject json01 = jParser01.makeHttpRequest(url01, "GET",
						params01);
				success = json01.getInt(TAG_SUCCESS);

				if (success == 1) {
					JSONArray p01 = json01.getJSONArray("nearby");
					// Every array gets the reply's length, so each index stays aligned across all
					// of them.
					aBARCODE = new String[p01.length()];
					adistanceG = new String[p01.length()];
					adateN = new String[p01.length()];
					atimeN = new String[p01.length()];
					anamaOutlet = new String[p01.length()];
					anamaArea = new String[p01.length()];
					anamaAccount = new String[p01.length()];
					anamaProvinsi = new String[p01.length()];
					outletLabels = new String[p01.length()];
					for (int i = 0; i < p01.length(); i++) {
						JSONObject c01 = p01.getJSONObject(i);

						aBARCODE[i] = c01.getString("idOutlet")
								.trim();
						adistanceG[i] = c01.getString("distance")
								.trim();
						adateN[i] = c01.getString("date").trim();
						atimeN[i] = c01.getString("time").trim();
						anamaOutlet[i] = c01.getString("namaPO")
								.trim();
						anamaArea[i] = c01.getString("namaPA")
								.trim();
						anamaAccount[i] = c01.getString("namaPAC")
								.trim();
						anamaProvinsi[i] = c01.getString("provinsi")
								.trim();

						// For example, namaPO "Alpha" at distance "35" gives the label "Alpha- (35
						// M)".
						outletLabels[i] = c01.getString("namaPO")
								.trim()
								+ "- ("
								+ c01.getString("distance").trim()
								+ " M)";

					}
				}

				return null;

			} catch (Exception e) {
				// Any exception, including a malformed reply, makes onPostExecute report a server
				// problem.
				success = 0;
				return null;
			}

		}

		@Override
		protected void onPostExecute(String file_url) {

			pDialog.dismiss();
			// Set before the success check, so a failed lookup still allows scanning.
			barcodeReady = true;
			// Only success 0 counts as an error here; any other value goes on to show the arrays.
			if (success == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(CheckIn.this,
								"TERJADI MASALAH PADA SERVER.",
								Toast.LENGTH_LONG).show();

					}
				});
			} else {
				setViewOutlet();
				selectingActivityNew();

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(mlocListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When finishOnPause was set by StartActivity, the activity finishes instead of staying in
		// the back stack.
		if (finishOnPause == 1) {
			finish();
		}
		// The progress dialog is dismissed so it is not left showing over a paused or finishing
		// activity.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Shows the outlet labels in the list and, on a tap, copies the tapped outlet's fields into
	 * the shared fields before checking distance and the stored outlet.
	 */
	private void selectingActivityNew() {
		list_view.setVisibility(View.VISIBLE);
		list_view.setAdapter(null);

		ArrayList<String> outletList = new ArrayList<String>();
		outletList.addAll(Arrays.asList(outletLabels));

		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, outletList);
		list_view.setAdapter(listAdapter);

		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The position of the tapped row indexes every parallel array, because the labels
				// were built in the same order.
				BARCODE = aBARCODE[arg2];  // idoutlet
				distanceG = adistanceG[arg2];
				dateN = adateN[arg2];
				timeN = atimeN[arg2];

				namaOutlet = anamaOutlet[arg2];
				namaArea = anamaArea[arg2];
				namaAccount = anamaAccount[arg2];
				namaProvinsi = anamaProvinsi[arg2];

				// With "0" stored, any outlet within tolerance can start the result screen.
				if(session.getNameOutlet().equalsIgnoreCase("0")){
					// The distance must be a whole-number string for parseInt. With a tolerance of
					// 50, "35" goes on and "80" only shows the tolerance message.
					if(Integer.parseInt(distanceG)<=session.getJRK_TOLERANSI()){

						StartActivity(timeN, dateN);
					}else{
						Toast.makeText(CheckIn.this,
								"Jarakt Toleransi Untuk Bisa Chekin Secara Otomatis Adalah "+String.valueOf(session.getJRK_TOLERANSI())+" Meter Dari Jarak Outlet.",
								Toast.LENGTH_LONG).show();
					}

				}else{
					// With an outlet stored, only that outlet, compared case-insensitively, goes
					// on to the distance check; any other outlet shows the message to check out
					// first.
					if (namaOutlet.equalsIgnoreCase(session.getNameOutlet())) {

						if(Integer.parseInt(distanceG)<=session.getJRK_TOLERANSI()){

							StartActivity(timeN, dateN);
						}else{
							Toast.makeText(CheckIn.this,
									"Jarakt Toleransi Untuk Bisa Chekin Secara Otomatis Adalah "+String.valueOf(session.getJRK_TOLERANSI())+" Meter Dari Jarak Outlet.",
									Toast.LENGTH_LONG).show();
						}
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										CheckIn.this,
										"ANDA HARUS CHEKOUT TERLEBIH DAHULU DI OUTLET : "+session.getNameOutlet(),
										Toast.LENGTH_LONG).show();

							}
						});

					}
				}




			}
		});
	}

	/**
	 * Shows the first entry of the reply in the summary row.
	 */
	private void setViewOutlet() {
		tvJarak.setText(" - " + adistanceG[0] + " M");
		tvNamaOutlet.setText(anamaOutlet[0]);
	}

	/**
	 * Accepts or rejects each fix, updates the accuracy text and the indicator, and starts the
	 * first nearby lookup.
	 */
	public class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location loc) {
			Boolean isMock = false;
			// isFromMockProvider exists only from API 18 onward; on older devices isMock stays
			// false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				isMock = loc.isFromMockProvider();
			}
			if(isMock==true){
				tvACC.setText("Anda Terdeteksi Fake GPS, Akan Kami Laporkan Dan Simpan Di Sistem.!!");
			}else
tvACC.setText("Accuration : "+String.valueOf(loc.getAccuracy())+" m");


			// A fix is used only if it is not mocked and its accuracy is at or below the lock
			// value. With a lock of 20, an accuracy of 15.0 is accepted, while 25.0 leaves LAT and
			// LOLAT unchanged.
			if (loc.getAccuracy() > session.getLOCKGPS() || isMock == true) {

			} else {
				LOLAT = String.valueOf(loc.getLongitude());
				LAT = String.valueOf(loc.getLatitude());
				INDOKATOR.setImageBitmap(greenIndicatorBitmap);
				if (FCHECK == false) {
					FCHECK = true;
					// The lookup is skipped while the activity is finishing, and also when the
					// mock-location setting is on.
					if (!CheckIn.this.isFinishing()) {

						if (isMockSettingsON(CheckIn.this) == true) {

						} else {
							new GetNearbyOutlet().execute();
						}
					}

				}
			}

		}

		/**
		 * These provider callbacks only show a message; registration is handled elsewhere.
		 */
		public void onProviderDisabled(String provider) {
			Toast.makeText(getApplicationContext(), "MOHON AKTIFKAN GPS.",
					Toast.LENGTH_SHORT).show();
		}

		public void onProviderEnabled(String provider) {
			Toast.makeText(getApplicationContext(), "GPS TELAH AKTIF.",
					Toast.LENGTH_SHORT).show();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

}
