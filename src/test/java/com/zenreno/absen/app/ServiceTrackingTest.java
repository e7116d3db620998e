/*
 * Checks that the tracking service stores fixes only while a user is signed in. A fix sent before
 * sign-in leaves the tracking table empty. After md1 signs in, one GPS fix and one network fix are
 * stored, and both are read back through GetTracking.php with the user id, coordinates and
 * provider name. Fixes share a clock that advances one minute for each fix.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ServiceTrackingTest extends AppTest {

	private static long time = System.currentTimeMillis();

	// One fix a minute: the service asks for no more
	private static void fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(time += 60000);
		// Elapsed-realtime nanos come from the same clock, so each fix is newer than the one
		// before it.
		l.setElapsedRealtimeNanos(time * 1000000);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private static int stored() throws Exception {
		ResultSet r = server.db().createStatement().executeQuery("SELECT COUNT(*) FROM tracking");
		r.next();
		return r.getInt(1);
	}

	@Test
	public void storesEachFixOfTheSignedInUser() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Login's startup starts ServiceTracking, but that start is only recorded, so the test
		// creates the service itself.
		assertEquals(ServiceTracking.class.getName(),
				shadowOf(login).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(ServiceTracking.class).create();
		fix(LocationManager.GPS_PROVIDER, -6.2, 106.8);
		// Pending work gets one chance to run before counting, so a fix that would be stored has
		// had time to be stored.
		waitFor(() -> true);
		assertEquals(0, stored());

		signIn("md1", "md123");
		fix(LocationManager.GPS_PROVIDER, -6.175392, 106.827153);
		fix(LocationManager.NETWORK_PROVIDER, -6.19541, 106.830215);
		waitFor(() -> {
			try { return stored() == 2; } catch (Exception e) { return false; }
		});

		// The y-M-d pattern writes no leading zeros; for example, 5 March 2026 becomes 2026-3-5.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("y-M-d"));
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// "4" is the user id, and the id_user values returned below confirm it as md1's.
		p.add(new BasicNameValuePair("bar_daf3545", "4"));
		p.add(new BasicNameValuePair("tgl1", today));
		p.add(new BasicNameValuePair("tgl2", today));
		JSONArray t = new Database().makeHttpRequest("http://" + login.getString(R.string.url) + "/"
				+ login.getString(R.string.folder) + "/GetTracking.php", "GET", p).getJSONArray("tracking");
		assertEquals(2, t.length());
		String[] want = { "4|-6.175392|106.827153|gps", "4|-6.19541|106.830215|network" };
		for (int i = 0; i < 2; i++) {
			JSONObject o = t.getJSONObject(i);
			assertEquals(want[i], o.getString("id_user") + "|" + o.getString("lat") + "|" + o.getString("lolat") + "|"
					+ o.getString("status_gps"));
		}
	}
}
