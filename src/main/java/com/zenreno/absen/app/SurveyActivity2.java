/*
 * Shows the survey data and up to three photos passed in the intent. The send button posts the
 * survey, with each photo file read and Base64-encoded, to the server as the signed-in user.
 * survey() supplies the survey kind sent with the data: "1" here, overridden by SurveyActivity3
 * while the rest is reused unchanged. On success the screen closes; otherwise it stays with a
 * failure toast.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SurveyActivity2 extends Activity {
	private ProgressDialog pDialog;
	private SessionManager session;

	/**
	 * Overridden in a subclass to send a different survey value with the same form.
	 */
	protected String survey() {
		return "1";
	}

	private String extra(String key) {
		// Missing extras become "", so texts never show "null" and foto treats the photo as
		// absent.
		String s = getIntent().getStringExtra(key);
		return s == null ? "" : s;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_result);
		session = new SessionManager(this);

		((TextView) findViewById(R.id.tvToko)).setText(extra("namatoko") + "\n"
				+ extra("alamat") + "\n" + extra("nomer"));
		((TextView) findViewById(R.id.tvArea)).setText(extra("kota") + ", " + extra("provinsi"));
		((TextView) findViewById(R.id.tvAccount)).setText(extra("sNamaAccoint"));
		((TextView) findViewById(R.id.tvBrand)).setText((extra("sNamaBrand1") + "\n"
				+ extra("sNamaBrand2")).trim());

		int[] iv = { R.id.imageView1, R.id.imageView2, R.id.imageView3 };
		String[] img = { "img", "img2", "img3" };
		for (int i = 0; i < iv.length; i++) {
			// Only slots with a stored path are filled; the others are left as they are.
			// decodeFile returns null for a file it cannot decode, which leaves that view empty.
			if (!extra(img[i]).equals("")) {
				((ImageView) findViewById(iv[i])).setImageBitmap(BitmapFactory.decodeFile(extra(img[i])));
			}
		}

		findViewById(R.id.bKirim).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new InsertSurvey().execute();
			}
		});
	}

	/**
	 * An empty path sends an empty value, so the server gets all three photo fields even when
	 * fewer photos exist.
	 */
	private String foto(String path) throws IOException {
		if (path.equals("")) {
			return "";
		}
		File file = new File(path);
		// The whole file is held in memory and its length is cast to int; the Base64 text is then
		// about a third larger than the file.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		in.readFully(data);
		in.close();
		// NO_WRAP keeps the encoded text on one line, with no line breaks inside the form value.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public class InsertSurvey extends AsyncTask<String, String, String> {
		int success = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SurveyActivity2.this);
			pDialog.setMessage("Sending Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			try {
				Database jParser = new Database();
				String url = "http://" + getString(R.string.url) + "/"
						+ getString(R.string.folder) + "/InsertSurvey.php";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The user id comes from the session rather than the intent.
				params.add(new BasicNameValuePair("id_user", session.getIdUser()));
				params.add(new BasicNameValuePair("survey", survey()));
				for (String k : new String[] { "kota", "provinsi", "namatoko", "alamat", "nomer", "lat", "lolat" }) {
					params.add(new BasicNameValuePair(k, extra(k)));
				}
				// Here the intent keys differ from the posted names: sidBrand1, sidBrand2 and
				// sidAccoint are sent as brand1, brand2 and account.
				params.add(new BasicNameValuePair("brand1", extra("sidBrand1")));
				params.add(new BasicNameValuePair("brand2", extra("sidBrand2")));
				params.add(new BasicNameValuePair("account", extra("sidAccoint")));
				// Photos are read on the background thread. An unreadable file throws, which skips
				// the request and leaves success at 0.
				params.add(new BasicNameValuePair("foto1", foto(extra("img"))));
				params.add(new BasicNameValuePair("foto2", foto(extra("img2"))));
				params.add(new BasicNameValuePair("foto3", foto(extra("img3"))));
				success = jParser.makeHttpRequest(url, "POST", params).getInt("success");
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (success == 1) {
				Toast.makeText(SurveyActivity2.this, "Data Survey Berhasil Dikirim.",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(SurveyActivity2.this, "Data Survey Gagal Dikirim.!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
