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
}
