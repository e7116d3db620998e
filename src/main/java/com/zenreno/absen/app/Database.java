/*
 * Makes one blocking HTTP round trip per call, so it must run off the UI thread; every caller
 * shown runs it in an AsyncTask's doInBackground. Any failure, from connecting to parsing, prints
 * the stack trace and returns null.
 */
package com.zenreno.absen.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class Database {

	// Sends the params to the url ("GET": as the query, "POST": as a form body)
	// and returns the server's JSON answer.
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair p : params) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			boolean post = method.equalsIgnoreCase("POST");
			// The query goes on the URL only for a non-POST request with at least one pair, so an
			// empty GET uses url unchanged, with no trailing '?'.
			HttpURLConnection conn = (HttpURLConnection) new URL(post || query.length() == 0
					? url : url + "?" + query).openConnection();
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1 at end of stream. The bytes are decoded as UTF-8 only
			// once complete, so a multi-byte character split across two reads stays intact.
			for (int n; (n = is.read(buf)) > 0;)
				out.write(buf, 0, n);
			is.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
