/*
 * Tests two map screens. The itinerary map compares visits per outlet over a date range against
 * goals and also shows outlets recorded in noo. The live map draws one day's tracked fixes
 * together with check-in and check-out pins. Helpers seed data through the app's own paths: visits
 * go through the SetResult screens, and fixes go through simulated locations that the tracking
 * service stores. The tests then drive the date pickers and the user dialog, and read the markers
 * and polylines lists that the screen fills on its GoogleMap. Pins are compared by one sampled
 * pixel, and track icons by resource id.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MapMonitoringTest extends AppTest {

	// Checks in (and out, when given a time) through SetResult/SetResultChekout with CheckIn's extras
	static void visit(String user, String outlet, String dt, String in, String out) throws Exception {
		// There is one pass, for check-in only, when out is null, and two passes otherwise. tm is
		// compared with in by reference to choose the screen class and the LAT extra, and the
		// tests always pass distinct times.
		for (String tm : out == null ? new String[] { in } : new String[] { in, out }) {
			Class<? extends SetResult> c = tm == in ? SetResult.class : SetResultChekout.class;
			// Check-in sends LAT -6.1 and check-out sends -6.2, which the live-map test later
			// expects as pin latitudes. LOLAT is 106.8 for both.
			Activity a = Robolectric.buildActivity(c, new Intent().putExtra("id", user).putExtra("barcode", outlet)
					.putExtra("dt", dt).putExtra("tm", tm).putExtra("LAT", tm == in ? "-6.1" : "-6.2")
					.putExtra("LOLAT", "106.8")).setup().get();
			a.findViewById(R.id.bProses).performClick();
			// The next visit is posted only after this screen has finished.
			waitFor(a::isFinishing);
		}
	}

	static AlertDialog dialog() {
		// This returns the latest dialog of any kind, cast to AlertDialog; the date buttons and
		// the user filter each open one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void pickDate(Activity a, int button, LocalDate d) {
		// Opens the picker and sets the date with a zero-based month, so March is passed as 2. It
		// then confirms, and idling the main looper runs whatever the confirm button posted.
		a.findViewById(button).performClick();
		((DatePicker) shadowOf(dialog()).getView()).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Filter, then the user in the "PILIH USER" dialog
	static void pickUser(Activity a, String user) throws Exception {
		a.findViewById(R.id.bfilter).performClick();
		// The filter opens a dialog whose view is an autocomplete field, and choose picks the user
		// from it.
		choose((AutoCompleteTextView) shadowOf(dialog()).getView(), user);
	}

	static GoogleMap map(FragmentActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static int pixel(MarkerOptions m) {
		// Samples pixel (24, 6) of the marker's bitmap so it can be compared with the same spot of
		// a decoded drawable instead of comparing whole images.
		return m.getIcon().getBitmap().getPixel(24, 6);
	}

	static int pixel(int drawable) {
		return BitmapFactory.decodeResource(context().getResources(), drawable).getPixel(24, 6);
	}

	@Test
	public void itineraryMapShowsVisitsAgainstGoalsAndNewOutlets() throws Exception {
		// seed: spg1 (2) has outlet 1 (goals 4) and outlet 2 (goals 2) in period 1
		visit("2", "2", "2026-03-02", "08:00:00", "08:30:00");
		// Two visits to outlet 2 meet its goal of 2, and one visit to outlet 1 falls short of its
		// goal of 4. The April visit lies outside the range picked below, so the expected counts
		// are 2 and 1.
		visit("2", "2", "2026-03-09", "08:00:00", "08:30:00");
		visit("2", "1", "2026-03-03", "09:00:00", "09:30:00");
		visit("2", "1", "2026-04-01", "09:00:00", "09:30:00"); // after the chosen dates
		// A noo row for user 2 dated inside March supplies the third marker.
		try (PreparedStatement ps = server.db().prepareStatement(
				"INSERT INTO noo(id_user, survey, namatoko, lat, lolat, created) VALUES (?, ?, ?, ?, ?, ?)")) {
			ps.setInt(1, 2); ps.setString(2, "1"); ps.setString(3, "Toko Baru"); ps.setDouble(4, -6.3);
			ps.setDouble(5, 106.9); ps.setString(6, "2026-03-05 10:00:00");
			ps.executeUpdate();
		}
		signIn("admin", "admin123");
		MapMonitoringItenaryActivity a = Robolectric.buildActivity(MapMonitoringItenaryActivity.class).setup().get();
		GoogleMap map = map(a);
		waitFor(() -> map.getCameraPosition() != null);
		choose((AutoCompleteTextView) a.findViewById(R.id.autoCompleteTextView1), "2026");
		// Filtering before any date is picked must only produce the toast.
		a.findViewById(R.id.bfilter).performClick();
		waitForToast("Mohon Pilih Tanggal Terlebih Dahulu");
		pickDate(a, R.id.btgl1, LocalDate.of(2026, 3, 1));
		pickDate(a, R.id.btgl2, LocalDate.of(2026, 3, 31));
		pickUser(a, "spg1");
		// Markers arrive asynchronously after the user is picked. Three markers means the two
		// outlets plus the noo row.
		waitFor(() -> map.markers.size() == 3);
		String[] title = { "Indomaret Medan Merdeka", "Alfamart Menteng", "Toko Baru" };
		String[] snippet = { "Jumlah Kunjungan : 1 - Goals : 4", "Jumlah Kunjungan : 2 - Goals : 2", "Keterangan : NOO" };
		// The expected pins are map_red for outlet 1 (1 of 4), map_green for outlet 2 (2 of 2) and
		// map_blue for the noo outlet.
		int[] icon = { R.drawable.map_red, R.drawable.map_green, R.drawable.map_blue };
		for (int i = 0; i < 3; i++) {
			MarkerOptions m = map.markers.get(i);
			assertEquals("Nama Outlet : " + title[i], m.getTitle());
			assertEquals(snippet[i], m.getSnippet());
			assertEquals(pixel(icon[i]), pixel(m));
		}
		// Outlet 1's marker sits at its stored latitude -6.175392, not at the -6.1 sent with the
		// visits.
		assertEquals(-6.175392, map.markers.get(0).getPosition().latitude, 1e-9);
		// One black polyline has three points, one for each marker.
		assertEquals(3, map.polylines.get(0).getPoints().size());
		assertEquals(Color.BLACK, map.polylines.get(0).getColor());

		// The list icon opens a dialog whose listView1 holds one row per marker. The noo row shows
		// NOO in both the count column and the goals column.
		a.findViewById(R.id.ivList).performClick();
		LinearLayout rows = (LinearLayout) shadowOf(dialog()).getView().findViewById(R.id.listView1);
		assertEquals(3, rows.getChildCount());
		String[][] want = { { title[0], "1", "4" }, { title[1], "2", "2" }, { title[2], "NOO", "NOO" } };
		int[] ids = { R.id.tvNO, R.id.tvJMLH, R.id.tvGOALS };
		for (int i = 0; i < 3; i++)
			for (int k = 0; k < 3; k++)
				assertEquals(want[i][k], ((TextView) rows.getChildAt(i).findViewById(ids[k])).getText().toString());
	}

	/**
	 * This is a shared clock for simulated fixes. It is advanced a minute per fix so that each fix
	 * is newer than the last, and the elapsed-realtime nanos are derived from the same value.
	 */
	static long time = System.currentTimeMillis();

	// A fix a minute (the rate ServiceTracking asks for)
	static void track(double lat, double lng, int rows) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat); l.setLongitude(lng); l.setAccuracy(5); l.setTime(time += 60000);
		l.setElapsedRealtimeNanos(time * 1000000);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Waiting for exactly rows entries in tracking confirms that this fix was stored before
		// the next one is sent.
		waitFor(() -> {
			try (ResultSet r = server.db().prepareStatement("SELECT COUNT(*) FROM tracking").executeQuery()) {
				return r.next() && r.getInt(1) == rows;
			} catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	@Test
	public void liveMapShowsTrackAndVisitsAndRefreshes() throws Exception {
		signIn("spg1", "spg123");
		// Only onCreate runs here; no start command is sent. The fixes below are delivered to the
		// location requests the service made in onCreate.
		Robolectric.buildService(ServiceTracking.class).create();
		track(-6.17, 106.82, 1);
		track(-6.18, 106.83, 2);
		track(-6.19, 106.84, 3);
		String today = LocalDate.now().toString();
		// The first visit checks in and out, and the second only checks in, which gives three pins
		// in the order in, out, in.
		visit("2", "1", today, "08:00:00", "09:00:00");
		visit("2", "2", today, "10:00:00", null);
		MapLiveMonitoringActivity a = Robolectric.buildActivity(MapLiveMonitoringActivity.class).setup().get();
		GoogleMap map = map(a);
		waitFor(() -> map.getCameraPosition() != null);
		pickDate(a, R.id.btgl1, LocalDate.now());
		pickDate(a, R.id.btgl2, LocalDate.now());
		pickUser(a, "spg1");
		// Six markers are expected: the three fixes with the start, tracks and stop icons,
		// followed by the three visit pins.
		waitFor(() -> map.markers.size() == 6);
		int[] icon = { R.drawable.start, R.drawable.tracks, R.drawable.stop };
		for (int i = 0; i < 3; i++) {
			assertEquals(icon[i], map.markers.get(i).getIcon().getResourceId());
			// Track markers follow fix order, so their latitudes are -6.17, -6.18 and -6.19 for i
			// = 0, 1 and 2.
			assertEquals(-6.17 - i / 100.0, map.markers.get(i).getPosition().latitude, 1e-9);
		}
		String[] title = { "DETAILS CHEKIN", "DETAILS CHEKOUT", "DETAILS CHEKIN" };
		double[] lat = { -6.1, -6.2, -6.1 };
		int[] pin = { R.drawable.map_red, R.drawable.map_green, R.drawable.map_red };
		for (int i = 0; i < 3; i++) {
			MarkerOptions m = map.markers.get(3 + i);
			assertEquals(title[i], m.getTitle());
			assertEquals(lat[i], m.getPosition().latitude, 1e-9);
			assertEquals(pixel(pin[i]), pixel(m));
		}
		// The first pin's snippet carries the day together with the check-in time.
		assertEquals("Tgl : " + today + " 08:00:00", map.markers.get(3).getSnippet());
		assertEquals(3, map.polylines.get(0).getPoints().size());
		assertEquals(Color.BLUE, map.polylines.get(0).getColor());

		// A fourth fix followed by the list icon refreshes the map. The former last fix becomes a
		// tracks marker and the new fix takes stop, giving seven markers and a four-point blue
		// line.
		track(-6.2, 106.85, 4);
		a.findViewById(R.id.ivList).performClick();
		waitFor(() -> map.markers.size() == 7);
		assertEquals(R.drawable.tracks, map.markers.get(2).getIcon().getResourceId());
		assertEquals(R.drawable.stop, map.markers.get(3).getIcon().getResourceId());
		assertEquals(4, map.polylines.get(0).getPoints().size());
	}

	@Test
	public void liveMapNeedsADateAndSaysWhenThereIsNoPointOrAFailure() throws Exception {
		signIn("admin", "admin123");
		MapLiveMonitoringActivity a = Robolectric.buildActivity(MapLiveMonitoringActivity.class).setup().get();
		waitFor(() -> map(a).getCameraPosition() != null);
		a.findViewById(R.id.bfilter).performClick();
		waitForToast("Mohon Pilih Tanggal Terlebih Dahulu");
		pickDate(a, R.id.btgl1, LocalDate.now());
		// md1 has neither fixes nor visits for today, so the screen shows the toast and leaves the
		// map empty.
		pickUser(a, "md1");
		waitForToast("Tidak ada data yang dapat ditampilkan.!");
		assertEquals(0, map(a).markers.size());
		// failed requests: the track's, then the user list's, which the filter then needs
		offline(() -> {
			pickUser(a, "md1");
			waitForToast("Data User Map Bermasalah, silahkan ulangi lagi.!");
			// Clearing the static user list makes the new screen fetch it again, and that fetch
			// fails here.
			MapLiveMonitoringActivity.user = null; // as in a fresh app
			MapLiveMonitoringActivity b = Robolectric.buildActivity(MapLiveMonitoringActivity.class).setup().get();
			waitForToast("Data User Bermasalah, silahkan ulangi lagi.!");
			pickDate(b, R.id.btgl1, LocalDate.now());
			// Resetting ensures the next wait must see a new toast from the filter click, not the
			// one raised when the screen started.
			ShadowToast.reset();
			b.findViewById(R.id.bfilter).performClick();
			waitForToast("Data User Bermasalah, silahkan ulangi lagi.!");
		});
	}
}
