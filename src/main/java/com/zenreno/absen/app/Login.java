/*
 * Runs the sign-in screen: onCreate binds the views, sends the user to location settings when GPS
 * is off, and, when online, fetches a GCM registration id in the background. onResume starts
 * ServiceTracking if it is not running and reloads the maintenance settings each time. The login
 * button checks GPS, connectivity, empty fields and the mock-location setting, in that order,
 * before ProsesLogin sends the credentials with device name, carrier and registration id. A
 * successful reply fills SessionManager and the shared IDUSER and Nama fields, and onPostExecute
 * opens the main menu only when IDUSER is no longer "-".
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {

	Button bLogin, bDaftar;
	String UsrName, Passwd;
	/**
	 * "-" is the not-logged-in marker; ProsesLogin overwrites it with the server id, onPostExecute
	 * compares against "-" to pick between an error toast and StartMenu, and StartMenu resets it
	 * afterwards.
	 */
	protected String IDUSER = "-";

	EditText Username;
	EditText Password;

	private SessionManager session;

	/**
	 * Static, so it outlives the activity; set from the "user" field on login and passed to
	 * MenuUtama as the "key" extra.
	 */
	public static String Nama = "";
	public static String STUSER = "";

	private ProgressDialog pDialog;

	Boolean isInternetPresent = false;
	ConnectionDetector connectionDetector;
	LocationManager locationManager;

	private String DeviceNam = "";
	private String Operator = "";

	private ImageView ivHanoan;
	private GoogleCloudMessaging gcm;
	private String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	/**
	 * Filled asynchronously by getRegId; if login runs before registration finishes, or
	 * registration threw IOException, the empty string is sent as gcm_id.
	 */
	private String regid = "";

	/**
	 * Written by GetSettingHasta; maintenance is compared case-insensitively with "yes", and
	 * dateend stays 0 when settings never loaded or enddate did not parse, which keeps the hidden
	 * clear dialog closed.
	 */
	private String maintenance = "", key = "";
	private long dateend = 0;

	/**
	 * Hashes the bytes in the platform default charset and returns lowercase hex, 32 characters
	 * for MD5's 16 bytes; returns "" only if MD5 is unavailable.
	 */
	public String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF makes a negative byte such as -1 read as 255, giving "ff"
				// instead of "ffffffff"; the loop below pads single digits, so 0x0a becomes "0a".
				String h = Integer.toHexString(aMessageDigest & 0xFF);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * True while the password field shows plain text; flipped only by the touch listener set up in
	 * setVariable.
	 */
	private boolean shPassword = false;

	private String getOperatorname() {
		TelephonyManager tManager = (TelephonyManager) this.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = tManager.getNetworkOperatorName();
		return carrierName;
	}

	/**
	 * Avoids repeating the maker when the model already starts with it (case-sensitive):
	 * manufacturer "lge" and model "Nexus 5" give "Lge Nexus 5", while a model beginning with the
	 * exact manufacturer string is returned alone.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases the first letter after the start or any whitespace; non-letters keep the flag
	 * set, so "1abc def" becomes "1Abc Def"; null or empty input is returned unchanged.
	 */
	private static String capitalize(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		char[] arr = str.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}

	@Override
	public void onBackPressed() {
		// Back press asks for confirmation instead of leaving at once; only YA finishes the
		// activity.
		AlertDialog.Builder alertt = new AlertDialog.Builder(this);
		alertt.setTitle("KELUAR APLIKASI");
		alertt.setMessage("Anda yakin Keluar Halaman ?");
		alertt.setPositiveButton("YA",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		alertt.setNegativeButton("TIDAK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		alertt.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.login);
		// ATUR SESSION
		session = new SessionManager(Login.this);

		connectionDetector = new ConnectionDetector(getApplicationContext());

		DeviceNam = getDeviceName();
		Operator = getOperatorname();
		// Must run after setContentView so the views exist, and before the listeners below, since
		// bLogin and bDaftar are null until it assigns them.
		setVariable();
		bLogin.setOnClickListener(this);
		bDaftar.setOnClickListener(this);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// pendeklarasian simbol iklan dari xml
		AdView mAdView = (AdView) findViewById(R.id.adView);

		// permintaan iklan baru
		AdRequest adRequest = new AdRequest.Builder().build();

		// mulai memuat iklan
		mAdView.loadAd(adRequest);

		// MEMERIKSA KONEKSI GPS
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// GPS off only prompts and opens settings; creation continues, and login re-checks
			// GPS.
			Toast.makeText(Login.this, "Mohon Aktifkan GPS.!",
					Toast.LENGTH_LONG).show();
			Intent I = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(I);
		}

		// MEMERIKSA KONEKSI INTERNET
		if (connectionDetector.isConnectingToInternet()) {
			// Registration is attempted only if connected at creation; it is not retried later, so
			// regid can stay empty for this activity's life.
			getRegId();
		}
	}

	/**
	 * Creates the GCM instance lazily on a background thread and stores the id in regid; the
	 * result reaches login only through that field, since onPostExecute does nothing.
	 */
	public void getRegId() {
		AsyncTask<Void, Void, String> test = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}
					regid = gcm.register(PROJECT_NUMBER);

				} catch (IOException e) {
				}
				return regid;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		};

		// From Honeycomb on, the thread-pool executor lets this run in parallel instead of queuing
		// behind other AsyncTasks such as GetSettingHasta.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			test.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			test.execute();
	}

	protected void onResume() {
		super.onResume();
		if (!isMyServiceRunning(ServiceTracking.class)) {
			startService(new Intent(this, ServiceTracking.class));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetSettingHasta().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetSettingHasta().execute();
		}
	}

	/**
	 * Matches running services by fully qualified class name.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the secure setting is exactly "1"; null or any other value counts as off.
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
	 * Counts installed packages other than this app that request ACCESS_MOCK_LOCATION; any count
	 * above zero returns true, and packages that disappear between listing and lookup are skipped.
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
						if (requestedPermissions[i]
								.equals("android.permission.ACCESS_MOCK_LOCATION")
								&& !applicationInfo.packageName.equals(context
										.getPackageName())) {
							count++;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		if (count > 0)
			return true;
		return false;
	}

	/**
	 * Background Async Task to load the maintenance settings
	 * */
	public class GetSettingHasta extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * On success 1 each setting row overwrites the three fields, so the last row wins; any
		 * exception, including a null reply or missing key, is swallowed and leaves earlier values
		 * in place.
		 */
		protected String doInBackground(String... args) {

			try {
				// Seetting Parsing JSON
				Database jParser = new Database();

				String url = "http://settings.example/app/getSetting.php";

				// JSON Node names
				String TAG_SUCCESS = "success";

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("bar_daf3545", ""));

				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest(url, "GET", params);

				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// Getting Array of Settings
					JSONArray p = json.getJSONArray("setting");

					// looping through All Settings
					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);

						// Storing each json item in variable
						maintenance = c.getString("maintenance").trim();
						key = c.getString("key").trim();
						// Parsed with the same pattern the image click handler uses, so both sides
						// of its comparison have whole-second precision.
						dateend = DatetoMilis(c.getString("enddate").trim(),
								"yyyy-MM-dd HH:mm:ss");
					}
				}
			} catch (Exception e) {
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

		}

	}

	/**
	 * Parses in the device's default time zone and returns 0 when the text does not match the
	 * pattern.
	 */
	private long DatetoMilis(String date, String Format) {

		String givenDateString = date;
		SimpleDateFormat sdf = new SimpleDateFormat(Format);
		long timeInMilliseconds = 0;
		try {
			Date mDate = sdf.parse(givenDateString);
			timeInMilliseconds = mDate.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeInMilliseconds;
	}

	private void AlertEnterKey() {
		AlertDialog.Builder alertt = new AlertDialog.Builder(this);
		alertt.setTitle("CLEAR CHACHE (CHEKOUT)");
		alertt.setMessage("Apakah Anda Yakin Akan Clear Chache ?");
		// Atur Posited Button
		alertt.setPositiveButton("PROCESS",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Clears the stored session through SessionManager; nothing else on this
						// screen changes.
						session.DeleteSession();

						Toast.makeText(Login.this, "Suksess Clear Chache.!",
								Toast.LENGTH_SHORT).show();

					}
				});

		// Atur Negative Button
		alertt.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		// Showing Alert Message
		alertt.show();
	}

	private void setVariable() {
		bLogin = (Button) findViewById(R.id.btMasuk);
		bDaftar = (Button) findViewById(R.id.btDaftar);

		Username = (EditText) findViewById(R.id.etUsername);
		Password = (EditText) findViewById(R.id.etPassword);

		ivHanoan = (ImageView) findViewById(R.id.imageView111);
		ivHanoan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clear dialog opens only in maintenance mode and while now is at or before
				// dateend; formatting then reparsing the current time drops milliseconds so it
				// compares at enddate's one-second resolution.
				if (maintenance.equalsIgnoreCase("yes")) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dateNow = df.format(new Date());
					if (DatetoMilis(dateNow, "yyyy-MM-dd HH:mm:ss") <= dateend) {
						AlertEnterKey();
					}
				}
			}
		});

		final Drawable xx = getResources().getDrawable(
				android.R.drawable.ic_delete);
		Password.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Index 2 is the right-hand drawable, so only a field with a right icon reacts; a
				// release counts when x lies in a strip of ic_delete's width at the right edge,
				// for width 400, padding 10 and icon 36 that means x > 354.
				if (Password.getCompoundDrawables()[2] != null) {
					if (arg1.getAction() == MotionEvent.ACTION_UP) {
						if (arg1.getX() > Password.getWidth()
								- Password.getPaddingRight()
								- xx.getIntrinsicWidth()) {
							if (shPassword) {
								Password.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								shPassword = false;
							} else {
								shPassword = true;
								Password.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							}
						}
					}
				}
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btMasuk:
			try {

				UsrName = Username.getText().toString();
				Passwd = Password.getText().toString();

				if (!locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Toast.makeText(Login.this, "Mohon Aktifkan GPS.!",
							Toast.LENGTH_LONG).show();
					Intent I = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(I);
				} else {

					isInternetPresent = connectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						// Empty-field check runs only after GPS and connectivity pass, and any
						// exception in this branch is swallowed silently.
						if (Passwd.equalsIgnoreCase("")
								|| UsrName.equalsIgnoreCase("")) {
							Toast.makeText(Login.this,
									"Field Tidak Boleh Kosong !!",
									Toast.LENGTH_SHORT).show();
						} else {
							if (isMockSettingsON(this)) {
								Toast.makeText(
										this,
										"FAKE GPS Aktif, Mohon Non-akifkan terlebih dahulu dan Uninstall",
										Toast.LENGTH_SHORT).show();
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new ProsesLogin()
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new ProsesLogin().execute();
								}
							}
						}
					} else {
						Toast.makeText(Login.this,
								"Tidak Terdapat Koneksi Internet !!",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
			break;
		case R.id.btDaftar:
			// Registration button opens Daftar with no extras.
			Intent buka = new Intent(this, Daftar.class);
			startActivity(buka);
			break;
		}
	}

	// Fungsi Untuk Menjalankan Halaman Menu Utama

	private void StartMenu() {
		// Resetting IDUSER after copying it means a later attempt that fails through the exception
		// path, which leaves IDUSER untouched, is not mistaken for success.
		Intent buka2 = new Intent(this, MenuUtama.class);
		buka2.putExtra("key", Nama);
		buka2.putExtra("id", IDUSER);
		IDUSER = "-";
		startActivity(buka2);
	}

	/**
	 * Background Async Task to log the user in
	 * */
	public class ProsesLogin extends AsyncTask<String, String, String> {

		/**
		 * 1 means logged in, 0 wrong credentials, 2 suspended, all from the server; -1 is set
		 * locally on any exception.
		 */
		int success = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable so the user cannot resubmit while the request is in flight;
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("Proses Autentrication ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			success = 0;
		}

		protected String doInBackground(String... args) {

			try {
				// Seetting Parsing JSON
				Database jParser = new Database();

				String url = "http://" + getString(R.string.url) + "/"
						+ getString(R.string.folder) + "/login_new_20160802_new_4.php";

				// JSON Node names
				String TAG_SUCCESS = "success";

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("usr_cghde5", UsrName));
				params.add(new BasicNameValuePair("pss_ilg664etgcn", Passwd));
				params.add(new BasicNameValuePair("dev_name", DeviceNam));
				params.add(new BasicNameValuePair("operator", Operator));
				params.add(new BasicNameValuePair("gcm_id", regid));
				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest(url, "GET", params);

				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);
				// Read before success is checked, so these are stored even for failed logins; if
				// either key is missing the JSONException turns success into -1, even when the
				// server said 1.
				session.setJRK_TOLERANSIS(json.getInt("toleransi"));
				session.setLOCKGPS(json.getInt("lock_gps"));
				if (success == 1) {
					// Getting Array of Login data
					JSONArray p = json.getJSONArray("login");

					// looping through All Login data
					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);

						// Storing each json item in variable
						IDUSER = c.getString("idLogin").trim();
						Nama = c.getString("user").trim();

						session.setIdPrinciple(c.getString("idpriciple").trim());
						session.setIdUser(IDUSER);
						session.setlogintype(c.getString("level").trim());
						session.setKodePrinciple(c.getString("kode").trim());
						session.setNamaUser(Nama);
						session.setEmail(c.getString("email").trim());
						session.setNoHp(c.getString("nohp").trim());
						session.setImageUrl(c.getString("img_url").trim());
					}
				} else {
					pDialog.dismiss();
					// onPostExecute tells of 0 (wrong user or password) and 2 (suspended)
					if (success != 0 && success != 2) runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Login.this,
									"Username dan Password Salah !.",
									Toast.LENGTH_SHORT).show();
						}
					});

					IDUSER = "-";
				}
			} catch (Exception e) {
				success = -1;
			}

			return null;
		}

		/**
		 * IDUSER still "-" means failure and the message follows success; a reply of 1 with an
		 * empty login array leaves IDUSER "-" and shows no message at all.
		 */
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (IDUSER.equalsIgnoreCase("-")) {
				if (success == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Login.this,
									"Username dan Password Salah !.",
									Toast.LENGTH_SHORT).show();
						}
					});
				} else if (success == 2) {
					runOnUiThread(new Runnable() {
						public void run() {

							Toast.makeText(
									Login.this,
									"Akun ada di Suspend, Silahkan Menghubungi Admin Untuk Mengaktifkannya Kembali.!",
									Toast.LENGTH_SHORT).show();
						}
					});
				} else if (success == -1) {
					// Covers any exception, including malformed JSON, though the text speaks only
					// of a missing connection.
					Toast.makeText(Login.this, "Tidak Terdapat Koneksi Internet !!", Toast.LENGTH_SHORT).show();
				}
			} else {
				StartMenu();
			}
		}

	}

}
