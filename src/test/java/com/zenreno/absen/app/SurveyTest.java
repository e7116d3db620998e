/*
 * Robolectric tests that drive the survey screens against the test server. open signs a user in,
 * opens SurveyActivity1 from the main menu and waits for the province list to load. fix feeds the
 * location manager a GPS fix, files writes small PNGs, and photos walks the hand-off from the
 * camera to the multi-photo app and returns the request the activity made. survey chains these in
 * a fixed order (photos, fix, fields, survey button, dialog, send screen) and reads back the
 * stored noo row, which the two survey tests check further. The last test walks the refusals one
 * missing requirement at a time.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowToast;

/**
 * LEGACY graphics keeps the shadow bitmaps whose getCreatedFromResId and getCreatedFromPath the
 * indicator and photo checks read.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SurveyTest extends AppTest {

	// Opens SurveyActivity1 from the main menu of a signed-in user and waits for its lists
	private static ActivityController<SurveyActivity1> open(String user, String pass) throws Exception {
		// The intent from signIn carries the signed-in user into MenuUtama, and the survey
		// button's started intent is then used to build SurveyActivity1.
		MenuUtama menu = Robolectric.buildActivity(MenuUtama.class, signIn(user, pass)).setup().get();
		menu.findViewById(R.id.bSurvey).performClick();
		ActivityController<SurveyActivity1> c = Robolectric.buildActivity(SurveyActivity1.class, waitForStart(menu)).setup();
		Spinner sp = c.get().findViewById(R.id.spProvinsi);
		// The adapter is set only after the lists arrive from the server, so waiting here lets
		// callers read items at once; items would throw on a null adapter.
		waitFor(() -> sp.getAdapter() != null);
		return c;
	}

	private static List<String> items(Spinner sp) {
		List<String> l = new ArrayList<>();
		// Reads each adapter item's toString in order, so comparisons against a list also check
		// order.
		for (int i = 0; i < sp.getAdapter().getCount(); i++) l.add(sp.getAdapter().getItem(i).toString());
		return l;
	}

	private static void fix(float accuracy) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// These coordinates are the ones survey later expects in the lat and lolat columns and in
		// GetIntenary's answer.
		l.setLatitude(-6.9);
		l.setLongitude(107.6);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		waitFor(() -> true);
	}

	private static ShadowBitmap shown(Activity a, int id) {
		// Fails with a ClassCastException if the view holds anything but a BitmapDrawable.
		return shadowOf(((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap());
	}

	// Small real photos in the app's files dir
	private static String[] files(int n) throws Exception {
		String[] p = new String[n];
		for (int i = 0; i < n; i++) {
			File f = new File(context().getFilesDir(), "foto" + i + ".png");
			// Widths 20, 21, 22… make each file's bytes differ, so a photo shown in the wrong view
			// or stored in the wrong column is caught; files of the same index are overwritten by
			// later calls.
			ImageIO.write(new BufferedImage(20 + i, 10, BufferedImage.TYPE_INT_RGB), "png", f);
			p[i] = f.getPath();
		}
		return p;
	}

	// Taps the first photo, comes back from the camera and returns the multi-photo app's request
	private static IntentForResult photos(ActivityController<SurveyActivity1> c, String... paths) {
		c.get().findViewById(R.id.imageView2).performClick();
		// Taking this started intent first leaves the multi-photo request as the next one read
		// below.
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(c.get()).getNextStartedActivity().getAction());
		// Running the activity through pause and resume imitates the return from the camera app,
		// after which the activity is expected to have asked the multi-photo app.
		c.pause().stop().restart().start().resume();
		IntentForResult multi = shadowOf(c.get()).getNextStartedActivityForResult();
		// The paths go back under all_path, as the multi-photo app's answer.
		shadowOf(c.get()).receiveResult(multi.intent, Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
		return multi;
	}

	private static void fill(Activity a, String toko) {
		((EditText) a.findViewById(R.id.etNamaToko)).setText(toko);
		((EditText) a.findViewById(R.id.etAlamat)).setText("Jl. Braga 5");
		((EditText) a.findViewById(R.id.etTelepon)).setText("0812345");
	}

	@Test
	public void loadsListsProvinceFillsItsCitiesAndFixTurnsGreen() throws Exception {
		SurveyActivity1 s = open("spg1", "spg123").get();
		Spinner prov = s.findViewById(R.id.spProvinsi), kota = s.findViewById(R.id.spKota);
		assertEquals(Arrays.asList("DKI Jakarta", "Jawa Barat", "Jawa Timur"), items(prov));
		// Before any selection the city list holds the first province's cities, which is also why
		// survey expects Jakarta Pusat and DKI Jakarta.
		assertEquals(Arrays.asList("Jakarta Pusat", "Jakarta Selatan"), items(kota));
		prov.setSelection(1);
		// The city list is reloaded after the selection, so the test waits for a Bandung entry
		// before comparing.
		waitFor(() -> items(kota).contains("Bandung"));
		assertEquals(Arrays.asList("Bandung", "Bogor"), items(kota));
		// An accuracy of 80 m leaves the indicator red, while 50 m turns it green.
		fix(80);
		assertEquals("Accuration : 80.0 m", ((TextView) s.findViewById(R.id.tvACC)).getText().toString());
		assertEquals(R.drawable.red, shown(s, R.id.IVindokator).getCreatedFromResId());
		fix(50);
		assertEquals(R.drawable.green, shown(s, R.id.IVindokator).getCreatedFromResId());
	}

	@Test
	public void photosAskTheMultiPhotoAppAndFillUpToThreeViews() throws Exception {
		ActivityController<SurveyActivity1> c = open("spg1", "spg123");
		// Four files are returned but only three image views exist, so f[3] is shown nowhere.
		String[] f = files(4);
		IntentForResult multi = photos(c, f);
		assertEquals(200, multi.requestCode);
		assertEquals(c.get().getString(R.string.action_multi), multi.intent.getAction());
		assertEquals(3, multi.intent.getIntExtra("code", 0));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), multi.intent.getStringExtra("dt"));
		assertTrue(multi.intent.getStringExtra("tm").matches("\\d\\d:\\d\\d:\\d\\d"));
		// 2 is spg1's user id, as PhpServerTest's sign-in test also expects.
		assertEquals("2", multi.intent.getStringExtra("id_user"));
		assertEquals(f[0], shown(c.get(), R.id.imageView2).getCreatedFromPath());
		assertEquals(f[1], shown(c.get(), R.id.imageView3).getCreatedFromPath());
		assertEquals(f[2], shown(c.get(), R.id.imageView4).getCreatedFromPath());
	}

	// Fills every field, adds photos and a fix, takes survey 1 or 2 and sends it: the stored NOO row
	private static ResultSet survey(int button, String title, Class<? extends SurveyActivity2> screen, String toko,
			List<String> accounts, List<String> brands) throws Exception {
		ActivityController<SurveyActivity1> c = open("spg1", "spg123");
		String[] f = files(2);
		photos(c, f);
		// 20 m is well inside the green range, so the accuracy check passes.
		fix(20);
		fill(c.get(), toko);
		c.get().findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		LinearLayout ll = (LinearLayout) shadowOf(d).getView();
		// The accounts spinner is the dialog view's child 1 and the brands spinner its child 3.
		assertEquals(accounts, items((Spinner) ll.getChildAt(1)));
		assertEquals(brands, items((Spinner) ll.getChildAt(3)));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog must start the screen class given as screen for this survey.
		Intent next = waitForStart(c.get());
		assertEquals(screen.getName(), next.getComponent().getClassName());
		Activity send = Robolectric.buildActivity(screen, next).setup().get();
		send.findViewById(R.id.bKirim).performClick();
		waitForToast("Data Survey Berhasil Dikirim.");
		assertTrue(send.isFinishing());
		// The join to users checks that the row was stored under the signed-in user, spg1.
		PreparedStatement ps = server.db().prepareStatement("SELECT n.*, u.usr FROM noo n JOIN users u ON u.id = n.id_user"
				+ " WHERE namatoko = ?");
		ps.setString(1, toko);
		ResultSet r = ps.executeQuery();
		assertTrue(r.next());
		assertEquals("spg1", r.getString("usr"));
		assertEquals("Jakarta Pusat|DKI Jakarta|Jl. Braga 5|0812345", r.getString("kota") + "|"
				+ r.getString("provinsi") + "|" + r.getString("alamat") + "|" + r.getString("nomer"));
		assertEquals(-6.9, r.getDouble("lat"), 1e-9);
		assertEquals(107.6, r.getDouble("lolat"), 1e-9);
		// Each photo is stored as the Base64 of its file's bytes, in order; with only two photos,
		// foto3 stays null.
		for (int i = 0; i < 2; i++)
			assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(f[i]).toPath())),
					r.getString("foto" + (i + 1)));
		assertNull(r.getString("foto3"));
		return r;
	}

	@Test
	public void survey2StoresTheOutletShownByGetIntenary() throws Exception {
		ResultSet r = survey(R.id.bNext2, "SETUP SURVEY 2", SurveyActivity3.class, "Toko Maju",
				Arrays.asList("Indomaret", "Toko Kelontong", "Hypermart"), Arrays.asList("Minyak Angin Aromatic"));
		assertEquals("2|1|null|1", r.getString("survey") + "|" + r.getString("brand1") + "|" + r.getString("brand2")
				+ "|" + r.getString("account"));
		String today = new SimpleDateFormat("yyyy-M-d").format(new Date());
		List<NameValuePair> p = new ArrayList<>();
		// Here bar_daf3545 carries the user id, 2 for spg1, and the dates are sent without zero
		// padding.
		p.add(new BasicNameValuePair("bar_daf3545", "2"));
		p.add(new BasicNameValuePair("tgl1", today));
		p.add(new BasicNameValuePair("tgl2", today));
		p.add(new BasicNameValuePair("per", "1"));
		JSONObject o = new Database().makeHttpRequest("http://absen.example/absen/GetIntenary.php", "GET", p)
				.getJSONArray("data_intenary2").getJSONObject(0);
		assertEquals("Toko Maju|spg1|-6.9|107.6", o.getString("nama") + "|" + o.getString("user") + "|"
				+ o.getString("lat") + "|" + o.getString("lolat"));
	}

	@Test
	public void survey1StoresTwoBrandsThroughSurveyActivity2() throws Exception {
		ResultSet r = survey(R.id.bNext1, "SETUP SURVEY 1", SurveyActivity2.class, "Toko Satu",
				Arrays.asList("Indomaret", "Alfamart", "Hypermart"),
				Arrays.asList("Minyak Kayu Putih Segar", "Balsem Otot Hangat"));
		// Survey 1 stores both listed brands, 2 and 3, where survey 2 stored brand1 1 and no
		// brand2.
		assertEquals("1|2|3|1", r.getString("survey") + "|" + r.getString("brand1") + "|" + r.getString("brand2")
				+ "|" + r.getString("account"));
	}

	@Test
	public void refusesEmptyFieldsNoPhotoNoFixAndNoSurveyAccountsOrBrands() throws Exception {
		ActivityController<SurveyActivity1> c = open("spg1", "spg123");
		c.get().findViewById(R.id.bNext2).performClick();
		// With nothing filled, the empty-field toast comes first; it is shown again while the
		// photo is still missing.
		waitForToast("Field tidak boleh ada yang kosong termasuk foto.!");
		fill(c.get(), "Toko A");
		fix(20);
		c.get().findViewById(R.id.bNext2).performClick();
		waitForToast("Field tidak boleh ada yang kosong termasuk foto.!");
		photos(c, files(1));
		c.get().findViewById(R.id.bNext2).performClick();
		// Although fix(20) ran before the photos, the refusal that follows is the accuracy one.
		waitForToast("Mohon Tunggu Lampu Indikator Berubah Menjadi Hijau dan Akurasi minimal 50 Meter");

		addUser("spgc", "spgc123", 3, "2");
		c = open("spgc", "spgc123");
		photos(c, files(1));
		fix(20);
		fill(c.get(), "Toko B");
		c.get().findViewById(R.id.bNext1).performClick();
		// This new user has no survey accounts or brands yet, so survey 1 is refused.
		waitForToast("Data Survey Principle Anda Kosong.!");
		// an account to survey, then brands without the aromatic one or a second other
		for (String sql : new String[] { "INSERT INTO account(nama, id_principle, status) VALUES ('Toko Uji', 3, 'all')",
				"INSERT INTO brand(nama, id_principle) VALUES ('Minyak Kayu Putih Uji', 3)" }) {
			// The inserts add up: the first round has only the account and the second adds a
			// brand, and both buttons are still refused each time.
			server.db().prepareStatement(sql).execute();
			c = open("spgc", "spgc123");
			photos(c, files(1));
			fix(20);
			fill(c.get(), "Toko B");
			for (int b : new int[] { R.id.bNext1, R.id.bNext2 }) {
				// The toast text stays the same, so clearing earlier toasts makes each wait see a
				// toast from this click.
				ShadowToast.reset();
				c.get().findViewById(b).performClick();
				waitForToast("Data Survey Principle Anda Kosong.!");
			}
		}
		offline(() -> {
			// Built while offline, SurveyActivity1 cannot load its lists and must show the loading
			// error.
			Robolectric.buildActivity(SurveyActivity1.class).setup();
			waitForToast("Data Survey Bermasalah, silahkan ulangi lagi.!");
		});
	}
}
