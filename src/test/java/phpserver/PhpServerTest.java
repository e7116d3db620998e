/*
 * Tests of the PHP-replacement server over real HTTP through the proxy. One server is started for
 * the whole class and stopped afterwards; call builds the query or form, reads the whole answer
 * and parses it as JSON. login and visit wrap the sign-in and check-in/check-out endpoints. The
 * tests check sign-in answers, nearby-outlet ordering, itinerary counts and the daily work total,
 * reading the database directly where an answer alone is not enough.
 */
package phpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The replacement server's rules, through real HTTP requests (reaching it as the app does, by the proxy). */
public class PhpServerTest {
	/**
	 * This instance is shared by all tests, so rows written by one test stay in the database for
	 * the next.
	 */
	private static PhpServer server;

	@BeforeClass
	public static void up() throws Exception { server = PhpServer.startProxied(); }

	@AfterClass
	public static void down() { server.stop(); }

	/** Calls http://absen.example/absen/file with the name/value pairs as the query (GET) or form (POST). */
	private static JSONObject call(String file, boolean post, String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		// Only values are URL-encoded; keys are sent as written, and kv must hold an even count.
		for (int i = 0; i < kv.length; i += 2)
			q.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://absen.example/absen/" + file + (post ? "" : "?" + q))
				.openConnection();
		if (post) {
			// Output must be enabled before the body is written, or no form is sent.
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) { os.write(q.toString().getBytes("UTF-8")); }
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			// Reads the answer byte by byte to the end, so an error status throws from
			// getInputStream instead.
			for (int b; (b = in.read()) >= 0;) out.write(b);
		}
		return new JSONObject(out.toString("UTF-8"));
	}

	private static JSONObject login(String user, String pass) throws Exception {
		// The endpoint takes user and password under these odd field names; the device, operator
		// and gcm id are stored on the user row.
		return call("login_new_20160802_new_4.php", false, "usr_cghde5", user, "pss_ilg664etgcn", pass,
				"dev_name", "Pixel 3", "operator", "Telkomsel", "gcm_id", "gcm-" + user);
	}

	private static int visit(boolean in, String user, String outlet, String dt, String tm) throws Exception {
		return call(in ? "InsertCheckin.php" : "InsertCheckout.php", true, "id", user, "barcode", outlet,
				"LAT", "-6.2", "LOLAT", "106.8", "dt", dt, "tm", tm).getInt("success");
	}

	@Test
	public void signInAnswersByPasswordAndStatusWithTheSettings() throws Exception {
		// The settings are returned with every sign-in answer, failed ones included, as the last
		// checks show.
		server.db().createStatement().execute("UPDATE setting SET toleransi = 75, lock_gps = 20");
		JSONObject ok = login("spg1", "spg123");
		assertEquals(1, ok.getInt("success"));
		assertEquals(75, ok.getInt("toleransi"));
		assertEquals(20, ok.getInt("lock_gps"));
		JSONObject u = ok.getJSONArray("login").getJSONObject(0);
		assertEquals("2", u.getString("idLogin"));
		assertEquals("spg1", u.getString("user"));
		assertEquals("2", u.getString("level"));
		assertEquals("ARM", u.getString("kode"));
		ResultSet rs = server.db().createStatement().executeQuery("SELECT dev_name, operator, gcm_id FROM users WHERE id = 2");
		rs.next();
		assertEquals("Pixel 3 Telkomsel gcm-spg1", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));

		// A wrong password and an unknown user both give 0, while a suspended account gives 2.
		JSONObject wrong = login("spg1", "salah"), suspended = login("spg2", "spg123"), nobody = login("siapa", "spg123");
		assertEquals(0, wrong.getInt("success"));
		assertEquals(0, nobody.getInt("success"));
		assertEquals(2, suspended.getInt("success"));
		assertEquals(75, wrong.getInt("toleransi"));
		assertEquals(20, suspended.getInt("lock_gps"));
	}

	@Test
	public void nearbyOutletsNearestFirstInWholeMetres() throws Exception {
		// 0.001 degree of latitude north of outlet 1 is 6371000 * pi / 180000 = 111.19 m away
		JSONArray n = call("GetNearbyOutlet.php", false, "bar_daf3545", "-6.174392", "lolat", "106.827153")
				.getJSONArray("nearby");
		// All seven outlets are returned, nearest first.
		assertEquals(7, n.length());
		assertEquals("1", n.getJSONObject(0).getString("idOutlet"));
		// 111.19 m is reported in whole metres as 111.
		assertEquals("111", n.getJSONObject(0).getString("distance"));
		assertEquals("Jakarta Pusat", n.getJSONObject(0).getString("namaPA"));
		for (int i = 1; i < n.length(); i++)
			assertTrue(n.getJSONObject(i - 1).getLong("distance") <= n.getJSONObject(i).getLong("distance"));
		// Surabaya is farthest from Jakarta
		assertEquals("7", n.getJSONObject(6).getString("idOutlet"));
		// A non-numeric latitude gives success 0.
		assertEquals(0, call("GetNearbyOutlet.php", false, "bar_daf3545", "utara", "lolat", "106.8").getInt("success"));
	}

	@Test
	public void itineraryCountsTheUsersVisitsBetweenTheDates() throws Exception {
		assertEquals(1, visit(true, "2", "1", "2026-03-01", "08:00:00"));
		// A second check-in is refused while outlet 1's visit is still open.
		assertEquals(0, visit(true, "2", "2", "2026-03-01", "09:00:00")); // one open visit at a time
		assertEquals(0, visit(false, "2", "2", "2026-03-01", "09:00:00")); // none open at outlet 2
		assertEquals(1, visit(false, "2", "1", "2026-03-01", "09:00:00"));
		for (String d : new String[] { "2026-03-05", "2026-03-10" }) {
			visit(true, "2", "1", d, "08:00:00");
			visit(false, "2", "1", d, "08:30:00");
		}
		visit(true, "3", "1", "2026-03-02", "08:00:00"); // another user's visit
		// The range 03-01 to 03-05 includes both ends, so outlet 1 counts 2 visits; 03-10 and user
		// 3's visit are left out.
		JSONObject r = call("GetIntenary.php", false, "bar_daf3545", "2", "tgl1", "2026-3-1", "tgl2", "2026-3-5", "per", "1");
		JSONObject o1 = r.getJSONArray("data_intenary").getJSONObject(0), o2 = r.getJSONArray("data_intenary").getJSONObject(1);
		assertEquals("1 2 4", o1.getString("id_outlet") + " " + o1.getString("jmlh") + " " + o1.getString("goals"));
		assertEquals("2 0", o2.getString("id_outlet") + " " + o2.getString("jmlh"));
		// Empty dates drop the date limit, so all three of user 2's visits at outlet 1 count.
		r = call("GetIntenary.php", false, "bar_daf3545", "2", "tgl1", "", "tgl2", "", "per", "1");
		assertEquals("3", r.getJSONArray("data_intenary").getJSONObject(0).getString("jmlh"));
	}

	@Test
	public void workTotalsTheDaysClosedVisits() throws Exception {
		visit(true, "4", "5", "2026-04-02", "08:00:00");
		visit(false, "4", "5", "2026-04-02", "09:15:30");
		visit(true, "4", "6", "2026-04-02", "10:00:00");
		visit(false, "4", "6", "2026-04-02", "10:45:00");
		visit(true, "4", "5", "2026-04-02", "11:00:00"); // still open: not counted
		JSONObject r = call("GetWork.php", false, "bar_daf3545", "4", "tgl", "2026-4-2", "lvl", "4");
		assertEquals(1, r.getInt("success"));
		// 1:15:30 + 0:45:00 = 2:00:30, leaving out the open 11:00 visit, which is still listed
		// below.
		assertEquals("2:00:30", r.getString("lama"));
		JSONArray d = r.getJSONArray("data");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < d.length(); i++)
			s.append(d.getJSONObject(i).getString("tgl")).append(' ').append(d.getJSONObject(i).getString("type")).append(';');
		assertEquals("08:00:00 Check In;09:15:30 Check Out;10:00:00 Check In;10:45:00 Check Out;11:00:00 Check In;",
				s.toString());
		// A day without visits gives success 0.
		assertEquals(0, call("GetWork.php", false, "bar_daf3545", "4", "tgl", "2026-4-3", "lvl", "4").getInt("success"));
	}
}
