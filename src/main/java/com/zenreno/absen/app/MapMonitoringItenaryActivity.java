/*
 * Shows a map of outlet visits for one user over a chosen date range and period, using data
 * fetched from a web server. onCreate wires the controls and starts GetPeriode; when it succeeds
 * it starts GetUser, and when that succeeds the period search box is filled and the map is set up.
 * The filter button needs both dates and a period before it asks for a user and runs getIntenary.
 * getIntenary fills the static result arrays, which initilizePossition_after draws as coloured
 * markers joined by one polyline and showAller lists in a dialog. All three tasks share pDialog
 * and report through PRODUCT: "" after an exception, "1" on success, "-" when the server's success
 * field was not 1.
 */
package com.zenreno.absen.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields carry the server data and the user's choices between the chained background tasks;
 * the static arrays are overwritten by each successful fetch.
 */
public class MapMonitoringItenaryActivity extends FragmentActivity {
	/**
	 * Fetched lazily from the map fragment by initilizeMap; it stays null if Play Services are
	 * unavailable or the fragment returns no map, and drawing after getIntenary is then skipped.
	 */
	private GoogleMap googleMap;

	/**
	 * Parallel arrays filled by GetPeriode: NamaPeriode[i] is shown in the search box and
	 * idPeriode[i] is the id sent to the server.
	 */
	private String[] idPeriode, NamaPeriode;

	/**
	 * Parallel arrays filled by GetUser: the picker shows user[i] and sends idLogin[i].
	 */
	public static String[] idLogin, user;

	private Button btgl1, btgl2;

	private double LAT = 0, LOLAT = 0;
	private String name = "";

	/**
	 * An empty string means the item has not been chosen yet; the filter button checks the period
	 * and both dates against it.
	 */
	private String Periode_ID_Selected = "", iduser_selected, tgl1_selected = "", tgl2_selected = "";

	private SessionManager session;

	/**
	 * Two groups of parallel arrays filled by getIntenary. idOutlet, jmlh, lat, lolat, nama and
	 * goals share one index per outlet, and nama2, lat2, lolat2 and user2 share one index per
	 * entry of the second list. Loops over them are bounded by idOutlet.length or user2.length.
	 */
	public static String[] idOutlet, jmlh, lat, lolat, nama, goals, nama2, lat2, lolat2, user2;

	/**
	 * Builds a marker icon: the drawable with a coloured box centred horizontally and the text in
	 * white bold over it. colorIndex 0 gives red, 1 gives green and any other value gives blue,
	 * and that colour fills the box.
	 */
	private Bitmap writeTextOnDrawable(int drawableId, String text, int colorIndex) {
		// The decoded resource is copied into a mutable ARGB_8888 bitmap because a Canvas can only
		// draw into a mutable bitmap.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		Paint p = new Paint();
		Paint.FontMetrics fm = new Paint.FontMetrics();
		if (colorIndex == 0) {
			p.setColor(Color.RED);
		} else if (colorIndex == 1) {
			p.setColor(Color.GREEN);
		} else {
			p.setColor(Color.BLUE);
		}
		// The label starts at 11 dp, and the bounds below are measured at this size.
		p.setTextSize(convertToPixels(this, 11));

		// Metrics are read at the 11 dp size and are not read again if the size is reduced below,
		// so the box height follows the larger font.
		p.getFontMetrics(fm);

		Rect textRect = new Rect();
		p.getTextBounds(text, 0, text.length(), textRect);

		Canvas canvas = new Canvas(bm);
		// if the text is bigger than the canvas , reduce the font size
		if (textRect.width() >= (canvas.getWidth() - 4)) {
			p.setTextSize(convertToPixels(this, 7));
		}
		float textSize = p.getTextSize();
		// vertical offset of the text below the center
		int textOffset = 30;

		// calculate the x , y position of the text
		int xPos = (canvas.getWidth() / 2) - 2; // a bit left of the center
		// Ascent is negative and descent positive, so subtracting their half-sum moves the
		// baseline down and centres the glyphs vertically about canvas height / 2.
		int yPos = (int) ((canvas.getHeight() / 2) - ((p.descent() + p.ascent()) / 2));

		// SET BACKGROUND WARNA
		int sp = 5;
		// Left is xPos - w/2 and right is xPos + w/2, where w is the measured text width, so the
		// box is centred on xPos. The top is yPos + fm.top + 35 less 5 px of padding, and the
		// bottom is yPos + 30 + fm.bottom plus 5 px. Example: width 100 gives xPos 48, and a 40 px
		// label spans 28 to 68.
		canvas.drawRect((xPos - p.measureText(text) + (p.measureText(text) / 2)), (yPos + fm.top + 35) - sp,
				(xPos + p.measureText(text) - (p.measureText(text) / 2)), (yPos + textOffset + fm.bottom) + sp, p);
		// Colour, typeface and alignment change only after the box is drawn, so the box keeps the
		// marker colour and its width was measured with the default typeface.
		p.setColor(Color.WHITE);
		p.setTypeface(tf);
		p.setTextAlign(Align.CENTER);
		p.setTextSize(textSize);
		// With CENTER alignment x marks the middle of the text; xPos + 2 puts it at canvas width /
		// 2, which is 50 for a 100 px icon.
		canvas.drawText(text, xPos + 2, yPos + textOffset, p);

		return bm;
	}

	/**
	 * Converts dp to pixels and rounds to nearest by adding 0.5 before truncating: 7 dp at density
	 * 1.5 gives 10.5 + 0.5 = 11 px.
	 */
	public static int convertToPixels(Context context, int nDP) {
		final float conversionScale = context.getResources().getDisplayMetrics().density;

		return (int) ((nDP * conversionScale) + 0.5f);

	}

	/**
	 * Asks for confirmation before closing; only the positive button finishes the activity, and
	 * the negative one just lets the dialog close.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertt = new AlertDialog.Builder(MapMonitoringItenaryActivity.this);

		alertt.setTitle("KELUAR HALAMAN");
		alertt.setMessage("Anda yakin Keluar Halaman ?");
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_intenary);

		session = new SessionManager(this);

		Button bfilter = (Button) findViewById(R.id.bfilter);
		bfilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// All three choices must be made before a user is asked for; the period is set
				// only through the search box, which is filled after GetUser succeeds.
				if (!tgl1_selected.equalsIgnoreCase("") && !tgl2_selected.equalsIgnoreCase("")
						&& !Periode_ID_Selected.equalsIgnoreCase("")) {
					AlertDialog.Builder alertt = new AlertDialog.Builder(MapMonitoringItenaryActivity.this);
					final AlertDialog alert = alertt.create();

					alert.setTitle("PILIH USER");

					final List<String> wordList2 = new ArrayList<String>();
					// user is the static array filled by GetUser, so the picker offers the users
					// from the last successful fetch.
					Collections.addAll(wordList2, user);
					AutoCompleteAdapter adapter2 = new AutoCompleteAdapter(MapMonitoringItenaryActivity.this,
							android.R.layout.simple_dropdown_item_1line, android.R.id.text1, wordList2);

					AutoCompleteTextView acTextView2 = new AutoCompleteTextView(MapMonitoringItenaryActivity.this);
					acTextView2.setHint("Pilih User");
					acTextView2.setDropDownHeight(250);
					// Threshold 1 opens the suggestion list after one typed character; the
					// dropdown height of 250 is in pixels.
					acTextView2.setThreshold(1);
					acTextView2.setAdapter(adapter2);
					acTextView2.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							String selected = (String) arg0.getItemAtPosition(arg2);

							// The chosen name is mapped back to its position in user, and that
							// index reads the parallel idLogin, so with duplicate names the first
							// match wins.
							int pos = Arrays.asList(user).indexOf(selected);
							iduser_selected = idLogin[pos];
							
							// The task reads the dates, period and user from the fields, which are
							// all set by this point.
							new getIntenary().execute();
							alert.dismiss();
						}
					});
					alert.setView(acTextView2);
					alert.show();

				} else {
					Toast.makeText(MapMonitoringItenaryActivity.this, "Mohon Pilih Tanggal Terlebih Dahulu", Toast.LENGTH_SHORT).show();
				}

			}
		});

		btgl1 = (Button) findViewById(R.id.btgl1);
		btgl2 = (Button) findViewById(R.id.btgl2);

		btgl1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Index 0 edits the start date and 1 edits the end date.
				showCalender(0);
			}
		});
		btgl2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCalender(1);
			}
		});

		// The list icon stays hidden until initilizePossition_after has drawn a result, because
		// showAller reads the result arrays.
		iv = (ImageView) findViewById(R.id.ivList);
		iv.setVisibility(View.GONE);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAller();
			}
		});

		// Starts the chain GetPeriode, then GetUser, then setAdapter and SetGoogleMap.
		new GetPeriode().execute();
	}

	/**
	 * Shared by all three tasks; each onPreExecute replaces it with a new non-cancelable dialog,
	 * which its onPostExecute dismisses.
	 */
	private ProgressDialog pDialog;
	private ImageView iv;

	/**
	 * Loads the periods into idPeriode and NamaPeriode and, on success, starts GetUser.
	 */
	public class GetPeriode extends AsyncTask<String, String, String> {

		public String PRODUCT = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MapMonitoringItenaryActivity.this);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				Database jParser = new Database();

				String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder) + "/getPeriode.php";
				String TAG_SUCCESS = "success";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Login type "1" requests every period with the value "all"; any other type sends
				// the session's principle id under the same key.
				if (session.getLogintype().equalsIgnoreCase("1")) {
					params.add(new BasicNameValuePair("bar_daf3545", "all"));

				} else {
					params.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple()));
				}
				JSONObject json = jParser.makeHttpRequest(url, "GET", params);
				// json.getInt throws if the field is missing; that lands in the catch and leaves
				// PRODUCT as "".
				if (json.getInt(TAG_SUCCESS) == 1) {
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

		/**
		 * Runs on the UI thread; any result other than "1" shows a toast and ends the chain, so
		 * GetUser never starts.
		 */
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (!PRODUCT.equalsIgnoreCase("1")) {
				MapMonitoringItenaryActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MapMonitoringItenaryActivity.this, "Data Periode Kosong.!",
								Toast.LENGTH_LONG).show();
					}
				});
			} else {
				new GetUser().execute();
				
			}
		}
	}
	
	/**
	 * Uses the same request pattern as GetPeriode and fills idLogin and user from the "product"
	 * array.
	 */
	public class GetUser extends AsyncTask<String, String, String> {

		public String PRODUCT = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MapMonitoringItenaryActivity.this);
			pDialog.setMessage("Pleas Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				Database jParser = new Database();

				String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder) + "/GetUser.php";
				String TAG_SUCCESS = "success";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if (session.getLogintype().equalsIgnoreCase("1")) {
					params.add(new BasicNameValuePair("bar_daf3545", "all"));
				} else {
					params.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple()));
				}
				JSONObject json = jParser.makeHttpRequest(url, "GET", params);

				if (json.getInt(TAG_SUCCESS) == 1) {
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

		/**
		 * Only a full success reaches setAdapter and SetGoogleMap, so the map is not set up when
		 * users fail to load.
		 */
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (!PRODUCT.equalsIgnoreCase("1")) {
				MapMonitoringItenaryActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MapMonitoringItenaryActivity.this,
								"Data User Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				setAdapter();
				SetGoogleMap();
			}
		}
	}

	/**
	 * Lists the outlets first: each name gets the ColorPrimary background when jmlh reaches goals
	 * and red otherwise. The second list follows, with blue names and "NOO" in both number
	 * columns.
	 */
	private void showAller() {
		AlertDialog.Builder alertt = new AlertDialog.Builder(MapMonitoringItenaryActivity.this);

		LayoutInflater inflaters = LayoutInflater.from(MapMonitoringItenaryActivity.this);
		View root = inflaters.inflate(R.layout.layout_intenary_list, null);

		LinearLayout LL = (LinearLayout) root.findViewById(R.id.listView1);

		for (int n = 0; n < idOutlet.length; n++) {
			View roots = inflaters.inflate(R.layout.adapter_list_intenary, null);

			TextView NO = (TextView) roots.findViewById(R.id.tvNO);
			TextView JMLH = (TextView) roots.findViewById(R.id.tvJMLH);
			TextView GOALS = (TextView) roots.findViewById(R.id.tvGOALS);

			NO.setText(nama[n]);
			JMLH.setText(jmlh[n]);
			GOALS.setText(goals[n]);

			// Counts arrive as strings and are compared as integers; a row counts as met when jmlh
			// equals or exceeds goals, for example 3 visits against a goal of 3.
			if (Integer.parseInt(jmlh[n]) >= Integer.parseInt(goals[n])) {
				NO.setBackgroundColor(getResources().getColor(R.color.ColorPrimary));
			} else {
				NO.setBackgroundColor(Color.RED);
			}

			LL.addView(roots);
		}

		for (int n = 0; n < user2.length; n++) {
			View roots = inflaters.inflate(R.layout.adapter_list_intenary, null);

			TextView NO = (TextView) roots.findViewById(R.id.tvNO);
			TextView JMLH = (TextView) roots.findViewById(R.id.tvJMLH);
			TextView GOALS = (TextView) roots.findViewById(R.id.tvGOALS);

			NO.setText(nama2[n]);
			JMLH.setText("NOO");
			GOALS.setText("NOO");

			NO.setBackgroundColor(Color.BLUE);

			LL.addView(roots);
		}

		// The close button has no action of its own; the dialog closes on the click.
		alertt.setPositiveButton("TUTUP", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		alertt.setView(root);
		alertt.show();
	}

	/**
	 * Shows a date picker for the start date (index 0) or the end date (any other index).
	 */
	private void showCalender(final int index) {
		AlertDialog.Builder alertt = new AlertDialog.Builder(MapMonitoringItenaryActivity.this);

		alertt.setTitle("PILIH TGL");

		final DatePicker datePicker = (DatePicker) LayoutInflater.from(MapMonitoringItenaryActivity.this)
				.inflate(R.layout.datepicker, null);

		alertt.setPositiveButton("YA", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (index == 0) {
					// getMonth is zero-based, hence the + 1; the parts are not zero-padded, so
					// month index 2 and day 7 end as "-3-7".
					tgl1_selected = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-"
							+ datePicker.getDayOfMonth();
					btgl1.setText(tgl1_selected);
				} else {
					tgl2_selected = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-"
							+ datePicker.getDayOfMonth();
					btgl2.setText(tgl2_selected);
				}

			}
		});

		// Cancelling clears the stored date, so the filter check fails until a date is picked
		// again; the button keeps its text.
		alertt.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (index == 0) {
					tgl1_selected = "";
				} else {
					tgl2_selected = "";
				}

			}
		});
		alertt.setView(datePicker);
		alertt.show();
	}

	/**
	 * initilizeMap may leave googleMap null; the first call below then throws and the catch prints
	 * the trace, leaving the map unconfigured.
	 */
	private void SetGoogleMap() {
		try {
			initilizeMap();

			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap.setMyLocationEnabled(true);

			// disable Zoom Control
			googleMap.getUiSettings().setZoomControlsEnabled(false);

			// enable Location Button
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);

			// enable Compass
			googleMap.getUiSettings().setCompassEnabled(true);

			// enable rotate gesture
			googleMap.getUiSettings().setRotateGesturesEnabled(true);

			// enable zoom gesture
			googleMap.getUiSettings().setZoomGesturesEnabled(true);

			// Starts from a fixed wide view until a result is drawn.
			initilizePossition_f();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the period search box from NamaPeriode and does nothing if GetPeriode left that array
	 * null.
	 */
	private void setAdapter() {
		if (NamaPeriode != null) {
			final AutoCompleteTextView acTextView3 = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
			acTextView3.setHint("Cari Periode");
			acTextView3.setThreshold(1);

			final List<String> wordList3 = new ArrayList<String>();
			Collections.addAll(wordList3, NamaPeriode);
			AutoCompleteAdapter adapter3 = new AutoCompleteAdapter(MapMonitoringItenaryActivity.this,
					android.R.layout.simple_dropdown_item_1line, android.R.id.text1, wordList3);

			acTextView3.setAdapter(adapter3);
			acTextView3.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					String selected = (String) arg0.getItemAtPosition(arg2);

					// indexOf finds the first equal name, and its index reads the parallel
					// idPeriode.
					int pos = Arrays.asList(NamaPeriode).indexOf(selected);
					Periode_ID_Selected = idPeriode[pos];
				}
			});

			final Drawable x3 = getResources().getDrawable(android.R.drawable.ic_delete);
			// Acts as a clear button: releasing a touch over the right compound drawable empties
			// the text. Index 2 of getCompoundDrawables is the right drawable (left, top, right,
			// bottom).
			acTextView3.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					final int DRAWABLE_RIGHT = 2;
					if (acTextView3.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
						if (arg1.getAction() == MotionEvent.ACTION_UP) {
							// The hit area starts at width - paddingRight - the intrinsic width of
							// ic_delete, measured from the view's left edge; clearing the text
							// leaves Periode_ID_Selected as it was.
							if (arg1.getX() > acTextView3.getWidth() - acTextView3.getPaddingRight()
									- x3.getIntrinsicWidth()) {
								acTextView3.setText("");
							}
						}
					}
					// Returning false lets the view handle the touch normally, so typing and
					// cursor placement still work.
					return false;
				}
			});
		}
	}

	/**
	 * Redraws the map from the result arrays. Each outlet with both coordinates gets a green
	 * marker when jmlh reaches goals and a red one otherwise, labelled with its name; second-list
	 * entries get blue "NOO" markers.
	 */
	private void initilizePossition_after() {
		boolean check = false;
		// Removes the markers and the line of any earlier result before drawing.
		googleMap.clear();

		PolylineOptions line = new PolylineOptions();
		for (int n = 0; n < idOutlet.length; n++) {

			// Entries with an empty coordinate are skipped for both the markers and the line.
			if (!lat[n].equalsIgnoreCase("") && !lolat[n].equalsIgnoreCase("")) {
				LatLng ltlng = new LatLng(Double.parseDouble(lat[n]), Double.parseDouble(lolat[n]));
				MarkerOptions mo = new MarkerOptions();
				mo.position(ltlng);
				mo.title("Nama Outlet : " + nama[n]);
				mo.snippet("Jumlah Kunjungan : " + jmlh[n] + " - Goals : " + goals[n]);

				if (Integer.parseInt(jmlh[n]) >= Integer.parseInt(goals[n])) {
					mo.icon(BitmapDescriptorFactory
							.fromBitmap(writeTextOnDrawable(R.drawable.map_green, nama[n], 1)));
				} else {
					mo.icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.map_red, nama[n], 0)));
				}

				googleMap.addMarker(mo);
				// The line visits points in array order, outlets first and then second-list
				// entries.
				line.add(ltlng);

				// check makes the camera move once, to the first plotted outlet at zoom 10;
				// second-list points never move it.
				if (!check) {
					check = true;

					// Creating a camera
					CameraPosition cameraPosition = new CameraPosition.Builder().target(ltlng).zoom(10).build();
					// Animate camera
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				}
			}

		}

		for (int n = 0; n < user2.length; n++) {
			if (!lat2[n].equalsIgnoreCase("") && !lolat2[n].equalsIgnoreCase("")) {
				LatLng ltlng = new LatLng(Double.parseDouble(lat2[n]), Double.parseDouble(lolat2[n]));
				MarkerOptions mo = new MarkerOptions();
				mo.position(ltlng);
				mo.title("Nama Outlet : " + nama2[n]);
				mo.snippet("Keterangan : NOO");

				mo.icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.map_blue, "NOO", 2)));

				googleMap.addMarker(mo);
				line.add(ltlng);
				
			}

		}

		line.width(3).color(Color.BLACK);
		googleMap.addPolyline(line);

		// The list icon is shown only after drawing, so showAller runs on filled arrays.
		iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches one user's visits for the chosen dates and period into the static result arrays.
	 */
	public class getIntenary extends AsyncTask<String, String, String> {

		public String PRODUCT = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MapMonitoringItenaryActivity.this);
			pDialog.setMessage("Get Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				Database jParser = new Database();

				String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder)
				+ "/GetIntenary.php";

				String TAG_SUCCESS = "success";
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// All four filters come from fields set in the UI before execute and are read here
				// on the background thread.
				params.add(new BasicNameValuePair("bar_daf3545", iduser_selected));
				params.add(new BasicNameValuePair("tgl1", tgl1_selected));
				params.add(new BasicNameValuePair("tgl2", tgl2_selected));
				params.add(new BasicNameValuePair("per", Periode_ID_Selected));

				JSONObject json = jParser.makeHttpRequest(url, "GET", params);

				// The arrays are reassigned only in this branch, so on "-" the previous result
				// stays in place.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray p = json.getJSONArray("data_intenary");
					idOutlet = new String[p.length()];
					jmlh = new String[p.length()];
					lat = new String[p.length()];
					lolat = new String[p.length()];
					nama = new String[p.length()];
					goals = new String[p.length()];

					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);

						idOutlet[i] = c.getString("id_outlet").trim();
						jmlh[i] = c.getString("jmlh").trim();
						lat[i] = c.getString("lat").trim();
						lolat[i] = c.getString("lolat").trim();
						nama[i] = c.getString("nama").trim();
						goals[i] = c.getString("goals").trim();
					}

					// The second array is read only after the first is fully parsed; if it is
					// missing, getJSONArray throws and PRODUCT stays "".
					p = json.getJSONArray("data_intenary2");
					user2 = new String[p.length()];
					lat2 = new String[p.length()];
					lolat2 = new String[p.length()];
					nama2 = new String[p.length()];

					for (int i = 0; i < p.length(); i++) {
						JSONObject c = p.getJSONObject(i);

						lat2[i] = c.getString("lat").trim();
						lolat2[i] = c.getString("lolat").trim();
						nama2[i] = c.getString("nama").trim();
						user2[i] = c.getString("user").trim();
					}
					PRODUCT = "1";
				} else {
					PRODUCT = "-";
				}

			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			// Dismisses the dialog only if one exists and is still showing.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (PRODUCT.equalsIgnoreCase("")) {
				// the request failed: the arrays may be half filled, so their list is not offered
				iv.setVisibility(View.GONE);
				MapMonitoringItenaryActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MapMonitoringItenaryActivity.this,
								"Data Intenary Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
					}
				});
			} else if (PRODUCT.equalsIgnoreCase("1")) {
				// Drawing needs the map; if SetGoogleMap got no map, the data is stored but not
				// shown.
				if (googleMap != null) initilizePossition_after();
			} else {
				// The server answered without success; the earlier result and the list icon stay
				// as they were.
				MapMonitoringItenaryActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MapMonitoringItenaryActivity.this, "Tidak ada data yang dapat ditampilkan.!",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * Points the camera at a fixed coordinate at zoom 3, a wide starting view before any result.
	 */
	private void initilizePossition_f() {
		LatLng ltlng = new LatLng(-1.91352, 114.10161);
		// Creating a camera
		CameraPosition cameraPosition = new CameraPosition.Builder().target(ltlng).zoom(3)
				.build();
		// Animate camera
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Shows the Play Services error dialog (request code 10) when the services are unavailable;
	 * otherwise it looks up the map once and keeps it in googleMap.
	 */
	private void initilizeMap() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();

		} else {
			if (googleMap == null) {
				// getMap can return null when the map is not ready, hence the check below.
				googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
				if (googleMap == null) {
					Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
