/*
 * Exercises check-in and check-out through the main menu, the nearby-outlet list, QR scanning and
 * the result screens, with a simulated GPS fix at a fixed point on outlet 2. Helpers feed the fix,
 * wait for the list, pick a row and press the process button. Tests then check toasts, the outlet
 * held in the session and the server's visit rows, either by SQL or by asking the server's PHP
 * endpoints through the app's own Database class. Further tests cover fix accuracy, the distance
 * tolerance, one open visit at a time and the mock-location setting.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CheckInTest extends AppTest {

	// Outlet 2 (Alfamart Menteng) and, about 800 m from it, outlet 3 (Hypermart Thamrin)
	private static final double LAT = -6.195410, LNG = 106.830215;

	private static Activity menu(String user, String pass) throws Exception {
		return Robolectric.buildActivity(MenuUtama.class, signIn(user, pass)).setup().get();
	}

	// Opens CheckIn from the main menu's check-in ("1") or check-out button
	private static CheckIn open(Activity menu, int button) throws Exception {
		menu.findViewById(button).performClick();
		// The started intent is replayed into a real CheckIn, so the screen gets the extras
		// exactly as the menu set them.
		return Robolectric.buildActivity(CheckIn.class, waitForStart(menu)).setup().get();
	}

	/**
	 * Pushes one GPS fix at LAT/LNG through the shadow LocationManager, with the given accuracy in
	 * metres and the current time.
	 */
	private static void fix(float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT);
		l.setLongitude(LNG);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private static ListView listed(CheckIn c) throws Exception {
		// An accuracy of 10 m is inside the 50 m limit checked in the tolerance test, so the
		// screen goes on to load the outlet list.
		fix(10);
		ListView list = c.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	// Picks a listed outlet; returns the screen it opens, set up
	private static SetResult pick(CheckIn c, int row, Class<? extends SetResult> screen) throws Exception {
		// Passing a null view to performItemClick works because only the row index, used again as
		// the id, is needed.
		listed(c).performItemClick(null, row, row);
		return Robolectric.buildActivity(screen, waitForStart(c)).setup().get();
	}

	private static void proses(SetResult r, String toast) throws Exception {
		r.findViewById(R.id.bProses).performClick();
		waitForToast(toast);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static JSONObject ask(String file, String... kv) {
		// Arguments alternate key and value, e.g. ("tgl", today) becomes tgl=today. They are sent
		// as a GET through the app's Database helper, and its JSON reply is returned.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new Database().makeHttpRequest("http://absen.example/absen/" + file, "GET", p);
	}

	@Test
	public void checkInFromTheNearbyList() throws Exception {
		CheckIn c = open(menu("spg1", "spg123"), R.id.bCheckin);
		ListView list = listed(c);
		// A 10 m fix turns the indicator green, so the drawable must hold the screen's own green
		// bitmap instance.
		assertSame(c.greenIndicatorBitmap, ((BitmapDrawable) c.INDOKATOR.getDrawable()).getBitmap());
		assertEquals("Alfamart Menteng", text(c, R.id.tvNamaOutet));
		// The fix lies on outlet 2, so the nearest outlet is shown at 0 m.
		assertEquals(" - 0 M", text(c, R.id.tvJarak));
		assertTrue(c.findViewById(R.id.tvNamaOutet).isShown());
		assertEquals(7, list.getAdapter().getCount());
		// Each row is a name, a dash and the rounded distance. The second row is outlet 3 at 815
		// m.
		assertEquals("Hypermart Thamrin- (815 M)", list.getAdapter().getItem(1));
		shadowOf(Looper.getMainLooper()).idle(); // the list is laid out with its rows drawn
		// Checks that the list is actually laid out with height and several drawn rows, not merely
		// that it has an adapter.
		assertTrue(list.getHeight() > 0 && list.getChildCount() > 1 && list.getChildAt(0).getHeight() > 0);

		SetResult r = pick(c, 0, SetResult.class);
		assertEquals("Alfamart Menteng", text(r, R.id.tvOutlet));
		assertEquals("Jakarta Pusat", text(r, R.id.tvArea));
		proses(r, "CHECK IN BERHASIL.");
		assertTrue(r.isFinishing());
		SessionManager s = new SessionManager(context());
		assertEquals("Alfamart Menteng", s.getNameOutlet());
		assertEquals("2", s.getIDOutlet());
		PreparedStatement q = server.db().prepareStatement(
				"SELECT id_outlet, lat, lolat FROM visit WHERE id_user = ? AND t_out IS NULL");
		// User 2 is spg1. The query checks for an open visit (t_out still NULL) at outlet 2 that
		// stored the fix's coordinates to within 1e-6.
		q.setInt(1, 2);
		ResultSet v = q.executeQuery();
		assertTrue(v.next());
		assertEquals(2, v.getInt(1));
		assertEquals(LAT, v.getDouble(2), 1e-6);
		assertEquals(LNG, v.getDouble(3), 1e-6);
		// a screen that is left gives up its location updates
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// Counts location listeners before a new screen is created and destroyed. An equal count
		// afterwards shows that the screen removed every listener it registered.
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		Robolectric.buildActivity(CheckIn.class, c.getIntent()).setup().destroy();
		assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void checkInByQrCode() throws Exception {
		CheckIn c = open(menu("tl1", "tl123"), R.id.bCheckin);
		listed(c);
		c.findViewById(R.id.BScanner).performClick();
		Intent scan = shadowOf(c).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// An outlet id the server does not know must bring a toast and then a new scan request.
		shadowOf(c).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "99"));
		waitForToast("ID OUTLET TIDAK TERSEDIA SILAHKAN SCANNING ULANG.");
		scan = shadowOf(c).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

		shadowOf(c).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4"));
		Intent set = waitForStart(c);
		assertEquals(SetResult.class.getName(), set.getComponent().getClassName());
		assertEquals("Indomaret Kemang", set.getStringExtra("namaPO"));
		assertEquals("4", set.getStringExtra("barcode"));
		assertEquals(String.valueOf(LAT), set.getStringExtra("LAT"));
		// The scan result hands over the latitude as a string and today's date in ISO form,
		// yyyy-MM-dd.
		assertEquals(LocalDate.now().toString(), set.getStringExtra("dt"));
	}

	@Test
	public void checkOutClosesTheVisit() throws Exception {
		Activity menu = menu("md1", "md123");
		// Checking in first opens a visit. The same menu then opens CheckIn for check-out, whose
		// first row is outlet 2.
		proses(pick(open(menu, R.id.bCheckin), 0, SetResult.class), "CHECK IN BERHASIL.");
		SetResult r = pick(open(menu, R.id.bCheckout), 0, SetResultChekout.class);
		assertEquals("Alfamart Menteng", text(r, R.id.tvOutlet));
		proses(r, "CHECK OUT BERHASIL.");
		SessionManager s = new SessionManager(context());
		// Check-out resets both the session's outlet name and its outlet id to "0".
		assertEquals("0", s.getNameOutlet());
		assertEquals("0", s.getIDOutlet());

		String today = LocalDate.now().toString();
		// Both endpoints are asked about today only, with parameter values passed as given. One
		// cico row carrying the fix's check-out latitude shows the visit was closed.
		JSONArray cico = ask("GetTracking.php", "bar_daf3545", "4", "tgl1", today, "tgl2", today).getJSONArray("cico");
		assertEquals(1, cico.length());
		assertEquals("Alfamart Menteng", cico.getJSONObject(0).getString("nama"));
		assertEquals(LAT, cico.getJSONObject(0).getDouble("lat_cekout"), 1e-6);
		JSONArray work = ask("GetWork.php", "bar_daf3545", "4", "tgl", today, "lvl", "4").getJSONArray("data");
		// Two work entries exist for today, and the second has the type "Check Out".
		assertEquals(2, work.length());
		assertEquals("Check Out", work.getJSONObject(1).getString("type"));
		// none is open now: checking out again is refused
		proses(r, "ANDA BELUM CHECK IN DI OUTLET INI.");
	}

	@Test
	public void fixToleranceAndOpenVisitRules() throws Exception {
		Activity menu = menu("koo1", "koo123");
		CheckIn c = open(menu, R.id.bCheckin);
		ListView list = c.findViewById(R.id.list_view);
		fix(51); // worse than lock_gps (50): stays red and asks nothing
		// Gives background work time to run before idling. A red bitmap and no adapter show that
		// the poor fix was ignored.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(c.Merah, ((BitmapDrawable) c.INDOKATOR.getDrawable()).getBitmap());
		assertNull(list.getAdapter());

		// The row at 815 m lies beyond the 100 m tolerance, so a toast is shown and no screen
		// starts.
		listed(c).performItemClick(null, 1, 1); // 815 m > toleransi (100)
		waitForToast("Jarakt Toleransi Untuk Bisa Chekin Secara Otomatis Adalah 100 Meter Dari Jarak Outlet.");
		assertNull(shadowOf(c).getNextStartedActivity());

		// a visit open at outlet 2: another outlet, listed or scanned, is refused
		proses(pick(c, 0, SetResult.class), "CHECK IN BERHASIL.");
		c = open(menu, R.id.bCheckin);
		String must = "ANDA HARUS CHEKOUT TERLEBIH DAHULU DI OUTLET : Alfamart Menteng";
		listed(c).performItemClick(null, 1, 1);
		waitForToast(must);
		assertNull(shadowOf(c).getNextStartedActivity());
		c.findViewById(R.id.BScanner).performClick();
		// Both the list and the scan show the same toast text, so clearing first makes the wait
		// see the scan's own toast.
		ShadowToast.reset();
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "3"));
		waitForToast(must);
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void mockLocationGivesTheFakeGpsToast() throws Exception {
		Activity menu = menu("admin", "admin123");
		// While mock locations are allowed, even a good fix must not load the list.
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
		CheckIn c = open(menu, R.id.bCheckin);
		fix(10); // a good fix asks the server nothing
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ListView) c.findViewById(R.id.list_view)).getAdapter());

		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		c = open(menu, R.id.bCheckin);
		listed(c);
		// The setting is switched on only after the list has loaded. The scanner button refuses on
		// the click itself, so the toast is read without waiting.
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
		c.findViewById(R.id.BScanner).performClick();
		assertEquals("FAKE GPS Aktif, Mohon Non-akifkan terlebih dahulu dan Uninstall", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
	}
}
