/*
 * Exercises the stock screens: the five-tab StockProductActivity and the separate OOS and SA
 * screens. A seeded user signs in, optionally checks in at outlet 1 through SetResult so the
 * session holds an outlet, and opens a screen from MenuUtama. Rows are added by picking a product
 * in the search field, filled in and sent. The stock table is then read back, joined to users by
 * user name. Other tests cover failures while offline, delete confirmation, the screen being
 * recreated or destroyed mid-work, and sends with no rows.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StockProductTest extends AppTest {

	@Before
	public void freshApp() {
		// The chained assignment gives KODE, NAME and GABUNGAN the same empty array, so no product
		// list loaded by an earlier test carries over.
		DataManager.KODE = DataManager.NAME = DataManager.GABUNGAN = new String[0];
	}

	// Signs in and, for a check-in, runs SetResult with the extras CheckIn gives (outlet 1)
	static MenuUtama menu(String user, String pass, boolean checkIn) throws Exception {
		Intent m = signIn(user, pass);
		if (checkIn) {
			Intent in = new Intent(context(), SetResult.class).putExtra("barcode", "1")
					.putExtra("namaPO", "Indomaret Medan Merdeka").putExtra("namaPA", "Jakarta Pusat")
					.putExtra("namaPAC", "Indomaret").putExtra("provinsi", "DKI Jakarta").putExtra("nu", user)
					.putExtra("LAT", "-6.175392").putExtra("LOLAT", "106.827153").putExtra("id", m.getStringExtra("id"))
					.putExtra("dt", "2026-08-03").putExtra("tm", "08:00:00");
			SetResult set = Robolectric.buildActivity(SetResult.class, in).setup().get();
			set.findViewById(R.id.bProses).performClick();
			waitFor(set::isFinishing);
			// After SetResult the session's outlet must be 1, the outlet that sent rows are later
			// tagged with.
			assertEquals("1", new SessionManager(context()).getIDOutlet());
		}
		MenuUtama menu = Robolectric.buildActivity(MenuUtama.class, m).setup().get();
		// Right after setup the latest dialog is the menu's loading dialog, and the menu is
		// returned only once it has closed.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return menu;
	}

	static <T extends Activity> T open(MenuUtama menu, int button, Class<T> c) {
		menu.findViewById(button).performClick();
		// The click only records the started intent, so the activity is built from that intent in
		// order to receive the menu's extras.
		return Robolectric.buildActivity(c, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	static ViewPager stock(MenuUtama menu) throws Exception {
		StockProductActivity sp = open(menu, R.id.bStockProduct, StockProductActivity.class);
		ViewPager pager = sp.findViewById(R.id.pager);
		// Five children means every tab page was created after the products arrived.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 5);
		return pager;
	}

	static View page(ViewPager pager, int i) {
		return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
	}

	static ViewGroup rows(View page) {
		return page.findViewById(R.id.listView1);
	}

	// Types into the search field and picks the one product it offers
	static View add(View page, String typed) throws Exception {
		AutoCompleteTextView ac = page.findViewById(R.id.autoCompleteTextView1);
		choose(ac, typed);
		// Choosing a product clears the field and appends a row, so the last child is the new row.
		assertEquals("", ac.getText().toString());
		return rows(page).getChildAt(rows(page).getChildCount() - 1);
	}

	static void send(View page) throws Exception {
		ShadowToast.reset();
		page.findViewById(R.id.button1).performClick();
		// After a successful send, every row must be cleared from the page.
		waitForToast("Berhasil Di Simpan !.");
		assertEquals(0, rows(page).getChildCount());
	}

	static List<String> stored(String user, String cols) throws Exception {
		List<String> l = new ArrayList<>();
		// CONCAT_WS joins the requested columns with '|', giving values such as
		// oos|1|2|4|KOSONG|0|1. cols is spliced into the SQL while the user name is a bound
		// parameter, and ORDER BY s.id keeps the rows in insertion order.
		try (PreparedStatement ps = server.db().prepareStatement("SELECT CONCAT_WS('|', " + cols
				+ ") FROM stock s JOIN users u ON u.id = s.id_user WHERE u.usr = ? ORDER BY s.id")) {
			ps.setString(1, user);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) l.add(rs.getString(1));
		}
		return l;
	}

	static void answer(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// An always-true wait gives work posted by the click one chance to run before the caller
		// checks its effect.
		waitFor(() -> true);
	}

	static void qty(View row, int id, String q) {
		((EditText) row.findViewById(id)).setText(q);
	}

	@Test
	public void productsLoadIntoFiveTabsAndATapShowsItsPage() throws Exception {
		ViewPager pager = stock(menu("spg1", "spg123", false));
		// spg1's principle has three products. Entry 1 has the code-and-name form, and KODE holds
		// its id, "2".
		assertEquals(3, DataManager.GABUNGAN.length);
		assertEquals("ARM-30 - Minyak Angin Aromatic 30 ml", DataManager.GABUNGAN[1]);
		assertEquals("2", DataManager.KODE[1]);
		ViewGroup strip = (ViewGroup) ((SlidingTabLayout) ((Activity) pager.getContext()).findViewById(R.id.tabs)).getChildAt(0);
		String[] titles = { "OOS", "SELL OUT", "STOCK AKHIR", "SISO", "FACING SHARE" };
		for (int i = 0; i < 5; i++) assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
		// Tapping the fourth title must move the pager to position 3, the SISO fragment, with its
		// visible hint set and the title selected.
		strip.getChildAt(3).performClick();
		View page3 = page(pager, 3);
		waitFor(() -> pager.getCurrentItem() == 3);
		Fragment siso = (Fragment) pager.getAdapter().instantiateItem(pager, 3);
		assertTrue(siso instanceof TabSISOFragment && siso.getUserVisibleHint() && strip.getChildAt(3).isSelected());
		assertEquals("SEND SISO", ((TextView) page3.findViewById(R.id.button1)).getText().toString());
		assertTrue(pager.getAdapter().instantiateItem(pager, 4) instanceof TabFSFragment);
	}

	@Test
	public void aFailedLoadSaysSo() throws Exception {
		MenuUtama menu = menu("spg1", "spg123", false);
		offline(() -> {
			StockProductActivity sp = open(menu, R.id.bStockProduct, StockProductActivity.class);
			waitForToast("Data Product Bermasalah, silahkan ulangi lagi.!");
			// When the load fails, the pager creates no pages.
			assertEquals(0, ((ViewPager) sp.findViewById(R.id.pager)).getChildCount());
		});
	}

	@Test
	public void aFailedSendKeepsTheRowsAndSaysSo() throws Exception {
		MenuUtama menu = menu("spg1", "spg123", false);
		ViewPager pager = stock(menu);
		List<View> pages = new ArrayList<>();
		for (int i = 0; i < 5; i++) pages.add(page(pager, i));
		// The OOS and SA screens use their content root as the page, because add, rows and send
		// look up the same view ids there.
		pages.add(open(menu, R.id.bOOS, OOSActivity.class).findViewById(android.R.id.content));
		pages.add(open(menu, R.id.bSA, SAActivity.class).findViewById(android.R.id.content));
		for (View page : pages) {
			add(page, "balsem");
			ShadowToast.reset();
			offline(() -> {
				page.findViewById(R.id.button1).performClick();
				waitForToast("Server Bermasalah.");
			});
			// A failed send must keep the one row on every page, and nothing reaches the stock
			// table.
			assertEquals(1, rows(page).getChildCount());
		}
		assertEquals(List.of(), stored("spg1", "flag, id_product"));
	}

	@Test
	public void theScreenCanBeTurnedOrLeftWhileItWorks() throws Exception {
		addUser("spg3", "spg123", 1, "2");
		MenuUtama menu = menu("spg3", "spg123", true);
		// turned while the products load: the loading dialog closes and the new screen loads them
		menu.findViewById(R.id.bStockProduct).performClick();
		// setup() starts the product load, and the loading dialog is captured before recreate()
		// replaces the activity.
		ActivityController<StockProductActivity> c = Robolectric.buildActivity(StockProductActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		c.recreate();
		assertFalse(loading.isShowing());
		ViewPager pager = c.get().findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 5);
		// left while a tab sends: the row is stored all the same
		View so = page(pager, 1);
		add(so, "balsem");
		so.findViewById(R.id.button1).performClick();
		// the screen goes once the server has the row, before its answer reaches the tab
		for (long end = System.currentTimeMillis() + 10000; stored("spg3", "flag, id_product").isEmpty()
				&& System.currentTimeMillis() < end;) Thread.sleep(10);
		// The screen is destroyed only once the row is in the table, or after 10 seconds. The
		// success toast must still appear, and exactly one SO row for product 3 remains.
		c.pause().stop().destroy();
		waitForToast("Berhasil Di Simpan !.");
		assertEquals(List.of("SO|3"), stored("spg3", "flag, id_product"));
	}

	@Test
	public void oosTabSendsEachRowWithTheSessionsOutlet() throws Exception {
		View oos = page(stock(menu("md1", "md123", true)), 0);
		add(oos, "arm-30");
		add(oos, "balsem");
		send(oos);
		// Each OOS row is stored with ket KOSONG, qlt 0, outlet 1 from the session, and md1's id
		// 4.
		assertEquals(List.of("oos|1|2|4|KOSONG|0|1", "oos|1|3|4|KOSONG|0|1"),
				stored("md1", "flag, s.id_outlet, id_product, id_user, ket, qlt, s.id_principle"));
	}

	@Test
	public void aRowIsRemovedOnlyWhenConfirmed() throws Exception {
		View oos = page(stock(menu("tl1", "tl123", true)), 0);
		// Switching the row off asks for confirmation, and the negative answer turns the switch
		// back on.
		Switch sw = add(oos, "12 ml").findViewById(R.id.switch1);
		sw.setChecked(false);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(sw.isChecked());
		add(oos, "arm-30");
		// Tapping the name asks to delete, and confirming removes the balsem row. Confirming the
		// switch then removes the 12 ml row, which leaves only arm-30, product 2.
		add(oos, "balsem").findViewById(R.id.textView1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Anda yakin akan delete produk ARM-BL - Balsem Aromatic 20 g ?", shadowOf(d).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		sw.setChecked(false);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(oos).getChildCount());
		send(oos);
		assertEquals(List.of("oos|2"), stored("tl1", "flag, id_product"));
	}

	@Test
	public void quantityTabsStoreTheirQuantities() throws Exception {
		ViewPager pager = stock(menu("koo1", "koo123", true));
		// Tabs 1, 2 and 4 store their rows with the flags SO, SA and FS. The arm-12 quantities 10,
		// 11 and 12 tell the three tabs apart.
		int[] tabs = { 1, 2, 4 };
		for (int i = 0; i < 3; i++) {
			View page = page(pager, tabs[i]);
			qty(add(page, "arm-12"), R.id.etQLT, String.valueOf(10 + i));
			qty(add(page, "balsem"), R.id.etQLT, "7");
			send(page);
		}
		assertEquals(List.of("SO|1|10|koo1", "SO|3|7|koo1", "SA|1|11|koo1", "SA|3|7|koo1",
				"FS|1|12|koo1", "FS|3|7|koo1"), stored("koo1", "flag, id_product, qlt, ket"));
	}

	@Test
	public void sisoTabStoresQuantitiesAndDatesWithEmptyAsZero() throws Exception {
		View siso = page(stock(menu("prin1", "prin123", true)), 3);
		View a = add(siso, "arm-30");
		qty(a, R.id.etSI, "12");
		a.findViewById(R.id.dateSO).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 6 is July, and the date is stored unpadded as
		// 2026-7-5.
		d.updateDate(2026, 6, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		qty(add(siso, "balsem"), R.id.etSO, "3");
		send(siso);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// An empty SI or SO field is stored as 0, and a date left unpicked is stored as today.
		assertEquals(List.of("SISO|2|12|0|" + today + "|2026-7-5|1", "SISO|3|0|3|" + today + "|" + today + "|1"),
				stored("prin1", "flag, id_product, si, so, date_si, date_so, s.id_outlet"));
	}

	@Test
	public void oosAndSaScreensStoreTheSameRows() throws Exception {
		// opened straight from the menu, which loads the user's principle's products
		MenuUtama menu = menu("admin", "admin123", true);
		OOSActivity oos = open(menu, R.id.bOOS, OOSActivity.class);
		View page = oos.findViewById(android.R.id.content);
		add(page, "arm-12");
		add(page, "balsem");
		send(page);
		SAActivity sa = open(menu, R.id.bSA, SAActivity.class);
		page = sa.findViewById(android.R.id.content);
		qty(add(page, "arm-30"), R.id.etQLT, "9");
		send(page);
		// Both screens tag their rows with outlet 1 from the session. OOS rows store qlt 0, and SA
		// rows store the typed quantity.
		assertEquals(List.of("oos|1|0|1", "oos|3|0|1", "SA|2|9|1"), stored("admin", "flag, id_product, qlt, s.id_outlet"));
		// a user of principle 2, signing in next, is offered that principle's one product
		page = open(menu("spgb", "spgb123", false), R.id.bOOS, OOSActivity.class).findViewById(android.R.id.content);
		// For spgb, typing "a" offers exactly one product, id 4.
		add(page, "a");
		send(page);
		assertEquals(List.of("oos|4"), stored("spgb", "flag, id_product"));
	}

	@Test
	public void screensWithNoRowSendNothing() throws Exception {
		MenuUtama menu = menu("spg1", "spg123", false);
		for (Activity screen : new Activity[] { open(menu, R.id.bOOS, OOSActivity.class), open(menu, R.id.bSA, SAActivity.class) }) {
			// If the same dialog is still the latest after the tap, the empty send opened no
			// dialog.
			Dialog before = ShadowDialog.getLatestDialog();
			screen.findViewById(R.id.button1).performClick();
			waitFor(() -> true);
			assertSame(before, ShadowDialog.getLatestDialog());
		}
		assertEquals(List.of(), stored("spg1", "flag, id_product"));
	}
}
