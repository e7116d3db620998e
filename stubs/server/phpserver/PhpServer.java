package phpserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement for the app's PHP server, written from the app's calls alone: answers
 * /absen/&lt;file&gt;.php, /absen/gcm/send.php, /absen/edit.php and /app/getSetting.php from a fresh
 * in-memory H2 database built from stubs/server/schema.sql and seed.sql (paths relative to the
 * working directory, the project directory). Answers are computed from the data and the request.
 */
public class PhpServer {
	private static final AtomicInteger COUNT = new AtomicInteger();
	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("y-M-d"),
			YMDHMS = DateTimeFormatter.ofPattern("y-M-d H:m:s");
	private static final String OUTLET = "SELECT o.id idOutlet, o.nama namaPO, a.nama namaPA, c.nama namaPAC,"
			+ " pr.nama provinsi, o.lat, o.lolat FROM outlet o JOIN area a ON a.id = o.id_area"
			+ " JOIN propinsi pr ON pr.id = a.id_propinsi LEFT JOIN account c ON c.id = o.id_account";
	private final HttpServer http;
	private final Connection db;

	public PhpServer(int port) throws Exception {
		db = new org.h2.Driver().connect("jdbc:h2:mem:absen" + COUNT.incrementAndGet() + "_" + System.nanoTime()
				+ ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", new java.util.Properties());
		try (Statement st = db.createStatement()) {
			st.execute("RUNSCRIPT FROM 'stubs/server/schema.sql' CHARSET 'UTF-8'");
			st.execute("RUNSCRIPT FROM 'stubs/server/seed.sql' CHARSET 'UTF-8'");
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public void start() { http.start(); }

	public int port() { return http.getAddress().getPort(); }

	public Connection db() { return db; }

	public void stop() {
		http.stop(0);
		try { db.close(); } catch (SQLException ignored) { }
	}

	/** Starts a fresh server on a free port and points the JVM's HTTP proxy at it (for tests). */
	public static PhpServer startProxied() throws Exception {
		PhpServer s = new PhpServer(0);
		s.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public static void main(String[] args) throws Exception {
		PhpServer s = new PhpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("PhpServer listening on 127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) {
		try {
			// A key missing from both the query and the body reads as "" here, unlike a plain
			// HashMap, which returns null. The handlers below rely on this: they call trim(),
			// isEmpty() and equals() on parameters without checking for null, and prep then binds
			// that "" as SQL NULL.
			Map<String, String> p = new HashMap<String, String>() {
				@Override
				public String get(Object k) { String v = super.get(k); return v == null ? "" : v; }
			};
			parse(ex.getRequestURI().getRawQuery(), p);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			}
			parse(body.toString("UTF-8"), p);
			String path = ex.getRequestURI().getPath(), f = path.substring(path.lastIndexOf('/') + 1);
			Object out;
			try {
				out = answer(f.replace(".php", ""), ex.getRequestMethod().equals("POST"), p);
			} catch (Exception e) {
				System.err.println("PhpServer " + f + ": " + e);
				out = new JSONObject().put("success", 0);
			}
			byte[] b = out == null ? "Not Found".getBytes("UTF-8") : out.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", (out instanceof String ? "text/html" : "application/json")
					+ "; charset=utf-8");
			ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(b); }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void parse(String s, Map<String, String> p) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** The answer to one file: a JSONObject, an HTML page (String) or null (unknown file). */
	private Object answer(String f, boolean post, Map<String, String> p) throws Exception {
		String a = p.get("bar_daf3545");
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		switch (f) {
		case "getSetting":
			return list("setting", rows("SELECT maintenance, skey \"key\", FORMATDATETIME(enddate, 'yyyy-MM-dd HH:mm:ss')"
					+ " enddate FROM setting"));
		case "login_new_20160802_new_4": {
			JSONObject r = new JSONObject().put("success", 0)
					.put("toleransi", Integer.parseInt(one("SELECT toleransi FROM setting")))
					.put("lock_gps", Integer.parseInt(one("SELECT lock_gps FROM setting")));
			JSONArray u = rows("SELECT u.id idLogin, u.usr \"user\", u.id_principle idpriciple, u.level, pr.kode, u.email,"
					+ " u.nohp, u.img_url, u.status FROM users u LEFT JOIN principle pr ON pr.id = u.id_principle"
					+ " WHERE u.usr = ? AND u.pss = ?", p.get("usr_cghde5"), p.get("pss_ilg664etgcn"));
			if (u.length() == 0) return r;
			if (!"aktif".equals(u.getJSONObject(0).remove("status"))) return r.put("success", 2);
			upd("UPDATE users SET dev_name = ?, operator = ?, gcm_id = ? WHERE usr = ?", p.get("dev_name"),
					p.get("operator"), p.get("gcm_id"), p.get("usr_cghde5"));
			return r.put("success", 1).put("login", u);
		}
		case "InsertDaftar":
			for (String k : new String[] { "usr", "pss", "nama", "email", "nohp", "idp" })
				if (p.get(k).trim().isEmpty()) return done(0);
			if (one("SELECT id FROM users WHERE usr = ?", p.get("usr")) != null) return done(0);
			return done(upd("INSERT INTO users(usr, pss, nama, email, nohp, id_principle, level, status)"
					+ " VALUES (?, ?, ?, ?, ?, ?, '3', 'aktif')", vals(p, "usr", "pss", "nama", "email", "nohp", "idp")));
		case "GetPrinciple":
			return list("barcode", rows("SELECT nama, id idPrinciple FROM principle ORDER BY id"));
		case "GetArea2":
			return list("barcode", rows("SELECT nama FROM propinsi ORDER BY nama"));
		case "GetPropinsi":
			return list("barcode", rows("SELECT nama propinsi, id idPropinsi FROM propinsi ORDER BY nama"));
		case "GetArea":
			return list("barcode", rows("SELECT nama, id_propinsi idPropinsi FROM area ORDER BY nama"));
		case "GetOutlet2":
			return list("product", rows("SELECT o.id idOutlet, o.kode, o.nama FROM outlet o JOIN area a ON a.id = o.id_area"
					+ " JOIN propinsi pr ON pr.id = a.id_propinsi WHERE pr.nama = ? ORDER BY o.nama", a));
		case "GetBarcode_new": {
			JSONArray r = rows(OUTLET + " WHERE o.id = ?", a);
			for (int i = 0; i < r.length(); i++) stamp(r.getJSONObject(i), now);
			return list("barcode", r);
		}
		case "GetNearbyOutlet": {
			double lat = Double.parseDouble(a), lng = Double.parseDouble(p.get("lolat"));
			JSONArray r = rows(OUTLET);
			List<JSONObject> l = new ArrayList<>();
			for (int i = 0; i < r.length(); i++) {
				JSONObject o = r.getJSONObject(i);
				long m = metres(lat, lng, o.getDouble("lat"), o.getDouble("lolat"));
				l.add(stamp(o, now).put("distance", m));
			}
			l.sort((x, y) -> Long.compare(x.optLong("distance"), y.optLong("distance")));
			return list("nearby", new JSONArray(l));
		}
		case "InsertCheckin":
			if (one("SELECT id FROM visit WHERE id_user = ? AND t_out IS NULL", p.get("id")) != null) return done(0);
			return done(upd("INSERT INTO visit(id_user, id_outlet, lat, lolat, t_in) VALUES (?, ?, ?, ?, ?)",
					p.get("id"), p.get("barcode"), p.get("LAT"), p.get("LOLAT"), ts(p.get("dt"), p.get("tm"))));
		case "InsertCheckout":
			return done(upd("UPDATE visit SET lat_out = ?, lolat_out = ?, t_out = ? WHERE id_user = ? AND id_outlet = ?"
					+ " AND t_out IS NULL", p.get("LAT"), p.get("LOLAT"), ts(p.get("dt"), p.get("tm")), p.get("id"),
					p.get("barcode")));
		case "InsertTracking":
			return done(upd("INSERT INTO tracking(id_user, lat, lolat, provider, waktu) VALUES (?, ?, ?, ?, LOCALTIMESTAMP)",
					vals(p, "id_user", "lat", "lolat", "provider")));
		case "GetTracking": {
			Object d1 = day(p.get("tgl1"), "0001-1-1"), d2 = day(p.get("tgl2"), "9999-12-31");
			JSONArray t = rows("SELECT id_user, lat, lolat, FORMATDATETIME(waktu, 'yyyy-MM-dd HH:mm:ss') \"datetime\","
					+ " provider status_gps FROM tracking WHERE id_user = ? AND CAST(waktu AS DATE) BETWEEN ? AND ?"
					+ " ORDER BY waktu, id", a, d1, d2);
			JSONArray c = rows("SELECT o.nama, v.lat, v.lolat, v.lat_out lat_cekout, v.lolat_out lolat_cekout,"
					+ " FORMATDATETIME(v.t_in, 'yyyy-MM-dd HH:mm:ss') tgl FROM visit v JOIN outlet o ON o.id = v.id_outlet"
					+ " WHERE v.id_user = ? AND CAST(v.t_in AS DATE) BETWEEN ? AND ? ORDER BY v.t_in", a, d1, d2);
			return done(1).put("tracking", t).put("cico", c);
		}
		case "GetWork": {
			Object d = day(p.get("tgl"), null);
			JSONArray r = rows("SELECT FORMATDATETIME(v.t_in, 'HH:mm:ss') tgl, 'Check In' type, o.nama namaO,"
					+ " CONCAT('Lokasi ', v.lat, ', ', v.lolat) ket FROM visit v JOIN outlet o ON o.id = v.id_outlet"
					+ " WHERE v.id_user = ? AND CAST(v.t_in AS DATE) = ? UNION ALL"
					+ " SELECT FORMATDATETIME(v.t_out, 'HH:mm:ss'), 'Check Out', o.nama,"
					+ " CONCAT('Lama ', DATEDIFF('MINUTE', v.t_in, v.t_out), ' menit') FROM visit v"
					+ " JOIN outlet o ON o.id = v.id_outlet WHERE v.id_user = ? AND CAST(v.t_out AS DATE) = ? ORDER BY 1",
					a, d, a, d);
			long s = Long.parseLong(one("SELECT COALESCE(SUM(DATEDIFF('SECOND', t_in, t_out)), 0) FROM visit"
					+ " WHERE id_user = ? AND t_out IS NOT NULL AND CAST(t_in AS DATE) = ?", a, d));
			return list("data", r).put("lama", String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
		}
		case "GetUser":
			return list("product", rows("SELECT id idLogin, usr \"user\" FROM users WHERE ? = 'all' OR id_principle = ?"
					+ " ORDER BY usr", a, a));
		case "GetUser_work": // the field levels that check in: SPG (2) and MD (4)
			return list("product", rows("SELECT id idLogin, usr \"user\", level FROM users WHERE level IN ('2', '4')"
					+ " AND (? = 'all' OR id_principle = ?) ORDER BY usr", a, a));
		case "getPeriode":
			return list("periode", rows("SELECT id, nama FROM periode WHERE ? = 'all' OR id_principle = ? ORDER BY id", a, a));
		case "insertPeriode":
			return done(upd("INSERT INTO periode(nama, id_principle, tgl1, tgl2) VALUES (?, ?, ?, ?)", p.get("idb_5436"),
					p.get("nama_654"), day(p.get("tgl1"), null), day(p.get("tgl2"), null)));
		case "deletePeriode":
			return done(upd("DELETE FROM periode WHERE id = ?", a));
		case "InsertIntenary":
			return done(upd("INSERT INTO intenary(id_user, id_outlet, goals, id_periode) VALUES (?, ?, ?, ?)",
					vals(p, "idb_5436", "nama_654", "goals", "per")));
		case "deleteintenary":
			return done(upd("DELETE FROM intenary WHERE id = ?", a));
		case "GetItenaryList":
			return list("data_intenary", rows("SELECT i.id, u.usr \"user\", i.goals, o.nama FROM intenary i"
					+ " JOIN users u ON u.id = i.id_user JOIN outlet o ON o.id = i.id_outlet WHERE i.id_user = ? ORDER BY i.id", a));
		case "GetIntenary": {
			Object d1 = day(p.get("tgl1"), "0001-1-1"), d2 = day(p.get("tgl2"), "9999-12-31");
			JSONArray r = rows("SELECT i.id_outlet, (SELECT COUNT(*) FROM visit v WHERE v.id_user = i.id_user"
					+ " AND v.id_outlet = i.id_outlet AND CAST(v.t_in AS DATE) BETWEEN ? AND ?) jmlh, o.lat, o.lolat, o.nama,"
					+ " i.goals FROM intenary i JOIN outlet o ON o.id = i.id_outlet WHERE i.id_user = ? AND i.id_periode = ?"
					+ " ORDER BY i.id", d1, d2, a, p.get("per"));
			JSONArray n = rows("SELECT n.lat, n.lolat, n.namatoko nama, u.usr \"user\" FROM noo n JOIN users u"
					+ " ON u.id = n.id_user WHERE n.id_user = ? AND CAST(n.created AS DATE) BETWEEN ? AND ? ORDER BY n.id",
					a, d1, d2);
			return done(r.length() + n.length() > 0 ? 1 : 0).put("data_intenary", r).put("data_intenary2", n);
		}
		case "GetProduct":
			return list("product", rows("SELECT id idProduk, kode, nama FROM product WHERE id_principle = ? ORDER BY id", a));
		case "InsertOOS":
		case "insertSISO":
			return done(upd("INSERT INTO stock(id_principle, id_outlet, id_product, tgl_kosong, id_user, ket, qlt, si, so,"
					+ " date_si, date_so, flag, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, LOCALTIMESTAMP)",
					vals(p, "idb_5436", "outlet", "product", "tgl_kosong", "id_user", "ket", "qlt", "si", "so", "dateSI",
							"dateSO", "flag")));
		case "getBrandSurvey":
			return list("data", rows("SELECT id idBrand, nama FROM brand WHERE id_principle = ? ORDER BY id", a));
		case "getAccountSurvey":
			return list("data", rows("SELECT id idAccount, nama, status FROM account WHERE id_principle = ? ORDER BY id", a));
		case "InsertSurvey":
			return done(upd("INSERT INTO noo(id_user, survey, kota, provinsi, namatoko, alamat, nomer, brand1, brand2, account,"
					+ " lat, lolat, foto1, foto2, foto3, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, LOCALTIMESTAMP)",
					vals(p, "id_user", "survey", "kota", "provinsi", "namatoko", "alamat", "nomer", "brand1", "brand2",
							"account", "lat", "lolat", "foto1", "foto2", "foto3")));
		case "send": { // gcm/send.php: a stored message for each matching active user with a gcm_id
			int n = upd("INSERT INTO message(id_user, gcm_id, judul, msg, created) SELECT id, gcm_id, ?, ?, LOCALTIMESTAMP"
					+ " FROM users WHERE (? = 'all' OR id_principle = ?) AND (? = 'all' OR level = ?) AND status = 'aktif'"
					+ " AND gcm_id <> ''",
					p.get("judul"), p.get("msg"), p.get("idp"), p.get("idp"), p.get("level"), p.get("level"));
			return done(1).put("count", n);
		}
		case "edit":
			return edit(post, p);
		default:
			return null;
		}
	}

	/** The edit web page: a form with the period's or itinerary row's fields, saved on POST. */
	private String edit(boolean post, Map<String, String> p) throws Exception {
		boolean per = p.get("q").equals("periode_edit");
		if (!per && !p.get("q").equals("edit_intenary")) return null;
		String id = p.get("id"), msg = "";
		if (post) {
			int n = per ? upd("UPDATE periode SET nama = ?, tgl1 = ?, tgl2 = ? WHERE id = ?", p.get("nama"),
					day(p.get("tgl1"), null), day(p.get("tgl2"), null), id)
					: upd("UPDATE intenary SET goals = ? WHERE id = ?", p.get("goals"), id);
			msg = n > 0 ? "Data berhasil disimpan." : "Data gagal disimpan.";
		}
		JSONArray r = per ? rows("SELECT nama, tgl1, tgl2 FROM periode WHERE id = ?", id)
				: rows("SELECT CONCAT(o.nama, ' - ', u.usr) title, i.goals FROM intenary i JOIN outlet o ON o.id = i.id_outlet"
						+ " JOIN users u ON u.id = i.id_user WHERE i.id = ?", id);
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Edit</title></head><body><h3>")
				.append(per ? "Edit Periode" : "Edit Intenary").append("</h3><p>").append(msg).append("</p>");
		if (r.length() == 0) return h.append("<p>Data tidak ditemukan.</p></body></html>").toString();
		JSONObject o = r.getJSONObject(0);
		if (!per) h.append("<p>").append(esc(o.getString("title"))).append("</p>");
		h.append("<form method=\"post\">");
		for (String k : per ? new String[] { "nama", "tgl1", "tgl2" } : new String[] { "goals" })
			h.append("<p><label>").append(k).append(" <input name=\"").append(k).append("\" value=\"")
					.append(esc(o.getString(k))).append("\"></label></p>");
		return h.append("<p><input type=\"submit\" value=\"Simpan\"></p></form></body></html>").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Great-circle (haversine) distance in whole metres. */
	static long metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	/** An outlet row without its point, with the server's date and time. */
	private static JSONObject stamp(JSONObject o, String now) throws JSONException {
		o.remove("lat");
		o.remove("lolat");
		return o.put("date", now.substring(0, 10)).put("time", now.substring(11));
	}

	/** A yyyy-M-d date from a date picker; empty: the given default (null or a bound). */
	private static Object day(String s, String dflt) {
		s = s.isEmpty() ? dflt : s;
		return s == null ? null : java.sql.Date.valueOf(LocalDate.parse(s, YMD));
	}

	private static Timestamp ts(String d, String t) {
		return Timestamp.valueOf(LocalDateTime.parse(d + " " + t, YMDHMS));
	}

	private static Object[] vals(Map<String, String> p, String... keys) {
		Object[] v = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) v[i] = p.get(keys[i]);
		return v;
	}

	private static JSONObject done(int success) throws JSONException {
		return new JSONObject().put("success", success > 0 ? 1 : 0);
	}

	private static JSONObject list(String key, JSONArray a) throws JSONException {
		return done(a.length()).put(key, a);
	}

	/** A statement with its values bound in order; an empty string binds as NULL. */
	private PreparedStatement prep(String sql, Object... args) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) ps.setObject(i + 1, "".equals(args[i]) ? null : args[i]);
		return ps;
	}

	private int upd(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prep(sql, args)) { return ps.executeUpdate(); }
	}

	private String one(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prep(sql, args); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The rows of a query as JSON objects keyed by column label, every value a string (NULL as ""). */
	private JSONArray rows(String sql, Object... args) throws SQLException, JSONException {
		JSONArray a = new JSONArray();
		try (PreparedStatement ps = prep(sql, args); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData m = rs.getMetaData();
			while (rs.next()) {
				JSONObject o = new JSONObject();
				for (int i = 1; i <= m.getColumnCount(); i++) {
					String v = rs.getString(i);
					o.put(m.getColumnLabel(i), v == null ? "" : v);
				}
				a.put(o);
			}
		}
		return a;
	}
}
