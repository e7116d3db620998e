package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class IntenaryTest extends AppTest {

	// Types into a suggestion field and taps the one suggestion, as its drop-down list would
	static void choose(AutoCompleteTextView ac, String item) throws Exception {
		ac.setText(item);
		waitFor(() -> ac.getAdapter().getCount() == 1);
		ListView list = new ListView(ac.getContext());
		list.setAdapter(ac.getAdapter());
		ac.getOnItemClickListener().onItemClick(list, null, 0, 0);
	}

	static String rows(String sql, Object... args) throws Exception {
		StringBuilder s = new StringBuilder();
		try (PreparedStatement ps = server.db().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
						s.append(rs.getString(i)).append(i == rs.getMetaData().getColumnCount() ? ";" : ",");
			}
		}
		return s.toString();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i.setClass(context(), c)).setup().get();
	}

	@Test
	public void inputButtonOffersProvincesAndOpensInput() throws Exception {
		signIn("admin", "admin123");
		MenuUtamaIntenary menu = start(MenuUtamaIntenary.class, new Intent());
		menu.findViewById(R.id.bCheckin).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AutoCompleteTextView ac = (AutoCompleteTextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		ac.setText("a");
		waitFor(() -> ac.getAdapter().getCount() == 3);
		choose(ac, "Jawa Barat");
		Intent next = waitForStart(menu);
		assertEquals(InputIntenary.class.getName(), next.getComponent().getClassName());
		assertEquals("Jawa Barat", next.getStringExtra("area"));
	}

	@Test
	public void menuHidesButtonsByLevel() throws Exception {
		String[][] seen = { { "spg1", "spg123", "1010" }, { "koo1", "koo123", "0111" }, { "prin1", "prin123", "0110" },
				{ "tl1", "tl123", "1111" } };
		for (String[] u : seen) {
			signIn(u[0], u[1]);
			MenuUtamaIntenary m = start(MenuUtamaIntenary.class, new Intent());
			String shown = "";
			for (int id : new int[] { R.id.bCheckin, R.id.bStockProduk, R.id.bStockProduk2, R.id.bPeriode })
				shown += m.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
			assertEquals(u[0], u[2], shown);
		}
	}

	static AlertDialog dialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	// Adds an outlet row with its goals
	static void outlet(InputIntenary in, String nama, String goals) throws Exception {
		LinearLayout rows = in.findViewById(R.id.listView1);
		choose(in.findViewById(R.id.autoCompleteTextView2), nama);
		((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.etQLT)).setText(goals);
	}

	static InputIntenary input() throws Exception {
		InputIntenary in = start(InputIntenary.class, new Intent().putExtra("area", "DKI Jakarta"));
		waitFor(() -> ((AutoCompleteTextView) in.findViewById(R.id.autoCompleteTextView2)).getAdapter() != null);
		return in;
	}

	@Test
	public void inputSendsOneRowPerOutlet() throws Exception {
		server.db().prepareStatement("INSERT INTO periode(id, nama, id_principle) VALUES (50, 'Periode Uji', 2)").execute();
		signIn("admin", "admin123");
		InputIntenary in = input();
		choose(in.findViewById(R.id.autoCompleteTextView1), "spgb");
		choose(in.findViewById(R.id.autoCompleteTextView3), "Periode Uji");
		outlet(in, "Alfamart Menteng", "5");
		outlet(in, "Hypermart Thamrin", "7");
		assertEquals(2, ((LinearLayout) in.findViewById(R.id.listView1)).getChildCount());
		in.findViewById(R.id.button1).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Berhasil Di Simpan !.");
		assertTrue(in.isFinishing());
		assertEquals("8,2,5;8,3,7;", rows("SELECT id_user, id_outlet, goals FROM intenary WHERE id_periode = 50 ORDER BY id"));
	}

	@Test
	public void inputNeedsUserAndPeriodAndLevel2InputsForSelf() throws Exception {
		signIn("admin", "admin123");
		InputIntenary in = input();
		in.findViewById(R.id.button1).performClick();
		waitForToast("Mohon input user dan periode");
		choose(in.findViewById(R.id.autoCompleteTextView1), "md1");
		in.findViewById(R.id.button1).performClick();
		waitForToast("Mohon input user dan periode");
		in.findViewById(R.id.ivSetting).performClick();
		assertEquals(DataPeriode.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());

		signIn("spg1", "spg123");
		in = input();
		assertFalse(in.findViewById(R.id.autoCompleteTextView1).isShown());
		choose(in.findViewById(R.id.autoCompleteTextView3), "Periode 2026");
		outlet(in, "Indomaret Medan Merdeka", "3");
		in.findViewById(R.id.button1).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Berhasil Di Simpan !.");
		assertEquals("2,1,3;", rows("SELECT id_user, id_outlet, goals FROM intenary WHERE id > 3"));
	}

	// Fetches the edit page as the WebView would, then submits its form with one field changed
	static String submitEditPage(String url, String field, String value) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		String page = new String(c.getInputStream().readAllBytes(), "UTF-8"), form = "";
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<input name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (m.find())
			form += m.group(1) + "=" + java.net.URLEncoder.encode(m.group(1).equals(field) ? value : m.group(2), "UTF-8") + "&";
		assertTrue(page, page.contains("<form method=\"post\">") && form.contains(field + "="));
		c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	static ListView list(Activity a, int rows) throws Exception {
		ListView lv = a.findViewById(R.id.listView1);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	static String row(ListView lv, int i) {
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.tvUser)).getText() + "|" + ((TextView) v.findViewById(R.id.tvOutlet)).getText()
				+ "|" + ((TextView) v.findViewById(R.id.tvGoals)).getText();
	}

	// Taps a row, then "Edit Data" (0) or "Delete Data" (1) in its menu
	static void option(ListView lv, int row, int option) throws Exception {
		ShadowAlertDialog.reset();
		lv.performItemClick(null, row, row);
		((ListView) shadowOf(dialog()).getView()).performItemClick(null, option, option);
	}

	@Test
	public void listShowsEditsAndDeletesRows() throws Exception {
		server.db().prepareStatement("INSERT INTO intenary(id, id_user, id_outlet, goals, id_periode) VALUES (60, 3, 4, 6, 1), (61, 3, 7, 8, 1)").execute();
		signIn("admin", "admin123");
		ListItenaryActivity a = start(ListItenaryActivity.class, new Intent());
		waitFor(() -> ((AutoCompleteTextView) a.findViewById(R.id.autoCompleteTextView1)).getAdapter() != null);
		choose(a.findViewById(R.id.autoCompleteTextView1), "tl1");
		ListView lv = list(a, 2);
		assertEquals("tl1|Indomaret Kemang|Goals : 6", row(lv, 0));
		assertEquals("tl1|Indomaret Tunjungan|Goals : 8", row(lv, 1));

		option(lv, 0, 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		WebViewActivity w = start(WebViewActivity.class, web);
		String url = shadowOf((android.webkit.WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://absen.example/absen/edit.php?q=edit_intenary&id=60&"));
		assertTrue(submitEditPage(url, "goals", "12").contains("Data berhasil disimpan."));
		assertEquals("12;", rows("SELECT goals FROM intenary WHERE id = 60"));

		option(lv, 1, 1);
		lv = list(a, 1);
		assertEquals("tl1|Indomaret Kemang|Goals : 12", row(lv, 0));
		assertEquals("60;", rows("SELECT id FROM intenary WHERE id_user = 3"));
	}

	@Test
	public void listOfNoRowsAndLevel2SeesOwnRowsOnly() throws Exception {
		signIn("admin", "admin123");
		ListItenaryActivity a = start(ListItenaryActivity.class, new Intent());
		waitFor(() -> ((AutoCompleteTextView) a.findViewById(R.id.autoCompleteTextView1)).getAdapter() != null);
		choose(a.findViewById(R.id.autoCompleteTextView1), "koo1");
		waitForToast("Data tidak ditemukan.!");

		signIn("spg1", "spg123");
		ListItenaryActivity s = start(ListItenaryActivity.class, new Intent());
		assertFalse(s.findViewById(R.id.autoC).isShown());
		ListView lv = list(s, 2);
		assertEquals("spg1|Indomaret Medan Merdeka|Goals : 4", row(lv, 0));
		assertEquals("spg1|Alfamart Menteng|Goals : 2", row(lv, 1));
		ShadowAlertDialog.reset();
		lv.performItemClick(null, 0, 0);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
