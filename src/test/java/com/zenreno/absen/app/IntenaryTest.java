/*
 * Tests the itinerary menu, input form and list, and holds shared helpers that DataPeriodeTest
 * also imports. The helpers start an activity from an intent, dump query rows as text, wait for a
 * dialog or for a list of a given size, pick an option from a row's menu, and replay the web edit
 * form over HTTP. Tests cover the province dialog, buttons hidden by level, one stored row per
 * chosen outlet, the required user and period, listing, editing and deleting rows, and offline
 * failures that leave the data unchanged.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class IntenaryTest extends AppTest {

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setClass points the intent at the given class, so either a blank intent or one taken
		// from another screen works.
		return Robolectric.buildActivity(c, i.setClass(context(), c)).setup().get();
	}

	static String rows(String sql, Object... args) throws Exception {
		// Each row's columns come out joined by commas, with ";" after each row, e.g.
		// "8,2,5;8,3,7;". No rows give an empty string, and an SQL NULL appears as "null".
		String s = "";
		try (PreparedStatement ps = server.db().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			for (int n = rs.getMetaData().getColumnCount(); rs.next();)
				for (int i = 1; i <= n; i++) s += rs.getString(i) + (i == n ? ";" : ",");
		}
		return s;
	}

	static AlertDialog dialog() throws Exception {
		// ProgressDialog is also an AlertDialog, so waiting past it returns the dialog that needs
		// a choice.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static ListView list(Activity a, int rows) throws Exception {
		ListView lv = a.findViewById(R.id.listView1);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	// Taps a row, then "Edit Data" (0) or "Delete Data" (1) in its menu
	static void option(ListView lv, int row, int option) throws Exception {
		// Resetting first keeps dialog() from returning a dialog that was shown before this tap.
		ShadowAlertDialog.reset();
		lv.performItemClick(null, row, row);
		((ListView) shadowOf(dialog()).getView()).performItemClick(null, option, option);
	}

	// Opens the edit page the screen started, as the WebView does; sends its form back with fields changed
	static String editPage(Activity from, String q, String... changes) throws Exception {
		WebViewActivity w = start(WebViewActivity.class, shadowOf(from).getNextStartedActivity());
		String url = shadowOf((WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl(), form = "";
		// The URL must begin with the edit page and the expected q value, followed by further
		// parameters.
		assertTrue(url, url.startsWith("http://absen.example/absen/edit.php?q=" + q + "&"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
		// Collects each input's name and value in page order. Only inputs written in exactly this
		// form are sent back.
		Matcher m = Pattern.compile("<input name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			String v = m.group(2);
			// When a name repeats among the changes, the last pair wins. Fields not named keep
			// their scraped value.
			for (int i = 0; i < changes.length; i += 2) v = changes[i].equals(m.group(1)) ? changes[i + 1] : v;
			form += m.group(1) + "=" + URLEncoder.encode(v, "UTF-8") + "&";
		}
		// A second connection posts the URL-encoded form to the same URL. setDoOutput makes
		// HttpURLConnection send it as a POST.
		c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void inputButtonOffersProvincesAndOpensInput() throws Exception {
		signIn("admin", "admin123");
		MenuUtamaIntenary menu = start(MenuUtamaIntenary.class, new Intent());
		menu.findViewById(R.id.bCheckin).performClick();
		AutoCompleteTextView ac = (AutoCompleteTextView) shadowOf(dialog()).getView();
		assertEquals(3, ac.getAdapter().getCount());
		choose(ac, "Jawa Barat");
		Intent next = waitForStart(menu);
		assertEquals(InputIntenary.class.getName(), next.getComponent().getClassName());
		assertEquals("Jawa Barat", next.getStringExtra("area"));
	}

	@Test
	public void menuHidesButtonsByLevel() throws Exception {
		// Each code marks bCheckin, bStockProduk, bStockProduk2 and bPeriode in that order, with 1
		// for shown. For example, "1010" for spg1 means bCheckin and bStockProduk2 are shown.
		String[][] seen = { { "spg1", "spg123", "1010" }, { "koo1", "koo123", "0111" }, { "prin1", "prin123", "0110" } };
		for (String[] u : seen) {
			signIn(u[0], u[1]);
			MenuUtamaIntenary m = start(MenuUtamaIntenary.class, new Intent());
			String shown = "";
			for (int id : new int[] { R.id.bCheckin, R.id.bStockProduk, R.id.bStockProduk2, R.id.bPeriode })
				shown += m.findViewById(id).isShown() ? 1 : 0;
			assertEquals(u[0], u[2], shown);
		}
	}

	// Input for DKI Jakarta (4 outlets); adds outlet rows with goals and confirms
	static InputIntenary input(String... outletGoals) throws Exception {
		InputIntenary in = start(InputIntenary.class, new Intent().putExtra("area", "DKI Jakarta"));
		AutoCompleteTextView o = in.findViewById(R.id.autoCompleteTextView2);
		// Waits for the area's four outlets before choosing any of them.
		waitFor(() -> o.getAdapter() != null && o.getAdapter().getCount() == 4);
		LinearLayout rows = in.findViewById(R.id.listView1);
		for (int i = 0; i < outletGoals.length; i += 2) {
			choose(o, outletGoals[i]);
			((EditText) rows.getChildAt(i / 2).findViewById(R.id.etQLT)).setText(outletGoals[i + 1]);
		}
		return in;
	}

	static void confirm(InputIntenary in) throws Exception {
		in.findViewById(R.id.button1).performClick();
		// Saving asks for confirmation first, and only the positive button sends.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Berhasil Di Simpan !.");
		assertTrue(in.isFinishing());
	}

	@Test
	public void inputSendsOneRowPerOutlet() throws Exception {
		// Adds a period of principle 2 so it can be picked by name.
		server.db().prepareStatement("INSERT INTO periode(nama, id_principle) VALUES ('Periode Uji', 2)").execute();
		signIn("admin", "admin123");
		InputIntenary in = input("Alfamart Menteng", "5", "Hypermart Thamrin", "7");
		choose(in.findViewById(R.id.autoCompleteTextView1), "spgb");
		choose(in.findViewById(R.id.autoCompleteTextView3), "Periode Uji");
		confirm(in);
		// User 8 is spgb. One row is stored per outlet: outlet 2 with goal 5 and outlet 3 with
		// goal 7.
		assertEquals("8,2,5;8,3,7;", rows("SELECT i.id_user, i.id_outlet, i.goals FROM intenary i JOIN periode p"
				+ " ON p.id = i.id_periode WHERE p.nama = 'Periode Uji' ORDER BY i.id"));
	}

	@Test
	public void inputNeedsUserAndPeriodAndLevel2InputsForSelf() throws Exception {
		signIn("admin", "admin123");
		InputIntenary in = input("Indomaret Kemang", "1");
		in.findViewById(R.id.button1).performClick();
		waitForToast("Mohon input user dan periode");
		choose(in.findViewById(R.id.autoCompleteTextView1), "md1");
		in.findViewById(R.id.button1).performClick();
		waitForToast("Mohon input user dan periode");
		// The settings icon opens the period screen.
		in.findViewById(R.id.ivSetting).performClick();
		assertEquals(DataPeriode.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());

		signIn("spg1", "spg123");
		in = input("Indomaret Kemang", "3");
		assertFalse(in.findViewById(R.id.autoCompleteTextView1).isShown());
		choose(in.findViewById(R.id.autoCompleteTextView3), "Periode 2026");
		confirm(in);
		// The self-entered row carries spg1's own id 2, the goal 3 and period 1.
		assertEquals("2,3,1;", rows("SELECT id_user, goals, id_periode FROM intenary WHERE id_outlet = 4"));
	}

	static String row(ListView lv, int i) {
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.tvUser)).getText() + "|" + ((TextView) v.findViewById(R.id.tvOutlet)).getText()
				+ "|" + ((TextView) v.findViewById(R.id.tvGoals)).getText();
	}

	@Test
	public void listShowsEditsAndDeletesRows() throws Exception {
		// Two rows for user 3 (tl1), so the list shows two rows and the edit targets the lower id.
		server.db().prepareStatement("INSERT INTO intenary(id_user, id_outlet, goals, id_periode) VALUES (3, 6, 6, 1), (3, 7, 8, 1)").execute();
		String id = rows("SELECT MIN(id) FROM intenary WHERE id_user = 3").replace(";", "");
		signIn("admin", "admin123");
		ListItenaryActivity a = start(ListItenaryActivity.class, new Intent());
		choose(a.findViewById(R.id.autoCompleteTextView1), "tl1");
		ListView lv = list(a, 2);
		// A row reads as user, outlet and "Goals : n", joined here by "|".
		assertEquals("tl1|Toko Sari Braga|Goals : 6", row(lv, 0));

		option(lv, 0, 0);
		assertTrue(editPage(a, "edit_intenary&id=" + id, "goals", "12").contains("Data berhasil disimpan."));
		assertEquals("12;", rows("SELECT goals FROM intenary WHERE id = ?", id));

		// Deleting row 1 leaves only the edited row, now with goal 12.
		option(lv, 1, 1);
		lv = list(a, 1);
		assertEquals("tl1|Toko Sari Braga|Goals : 12", row(lv, 0));
		assertEquals(id + ";", rows("SELECT id FROM intenary WHERE id_user = 3"));
		// Deleting the last row leaves nothing, so the screen shows the not-found toast and clears
		// its adapter.
		option(lv, 0, 1);
		waitForToast("Data tidak ditemukan.!");
		assertNull(lv.getAdapter());
	}

	@Test
	public void failedRequestsSaySoAndKeepTheInput() throws Exception {
		signIn("admin", "admin123");
		InputIntenary in = input("Alfamart Menteng", "5");
		choose(in.findViewById(R.id.autoCompleteTextView1), "md1");
		choose(in.findViewById(R.id.autoCompleteTextView3), "Periode 2026");
		// Keeps md1's rows so they can be compared after the offline attempts.
		String sql = "SELECT i.id FROM intenary i JOIN users u ON u.id = i.id_user WHERE u.usr = 'md1'", before = rows(sql);
		offline(() -> {
			in.findViewById(R.id.button1).performClick();
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitForToast("Server Bermasalah.");
			assertFalse(in.isFinishing());
			start(MenuUtamaIntenary.class, new Intent()).findViewById(R.id.bCheckin).performClick();
			waitForToast("Data Area Bermasalah, silahkan ulangi lagi.!");
			start(InputIntenary.class, new Intent());
			waitForToast("Data User Bermasalah, silahkan ulangi lagi.!");
		});
		// No row was added while the server was out of reach.
		assertEquals(before, rows(sql));
	}

	@Test
	public void listOfNoRowsAndLevel2SeesOwnRowsOnly() throws Exception {
		signIn("admin", "admin123");
		ListItenaryActivity a = start(ListItenaryActivity.class, new Intent());
		choose(a.findViewById(R.id.autoCompleteTextView1), "koo1");
		waitForToast("Data tidak ditemukan.!");

		// Leaves user 2 with exactly one known row before the level-2 check.
		server.db().prepareStatement("DELETE FROM intenary WHERE id_user = 2;"
				+ " INSERT INTO intenary(id_user, id_outlet, goals, id_periode) VALUES (2, 5, 9, 1)").execute();
		signIn("spg1", "spg123");
		ListItenaryActivity s = start(ListItenaryActivity.class, new Intent());
		assertFalse(s.findViewById(R.id.autoC).isShown());
		assertEquals("spg1|Alfamart Dago|Goals : 9", row(list(s, 1), 0));
	}
}
