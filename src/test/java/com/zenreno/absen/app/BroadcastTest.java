/*
 * Drives the broadcast screen end to end against the server. Each test signs in, opens the screen
 * from the main menu, fills in the title and message, then checks the toast, whether the screen
 * closes, and which users the server stored the message for. The tests cover an admin choosing a
 * principle and a level, a non-admin's shorter level list with refusal of empty fields and the
 * offline principle error, and a koo user whose principle spinner is hidden.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BroadcastTest extends AppTest {

	// Signs in, opens the broadcast screen from the main menu and waits for the principles
	private static BroadcastActivity open(String user, String pass) throws Exception {
		MenuUtama menu = Robolectric.buildActivity(MenuUtama.class, signIn(user, pass)).setup().get();
		menu.findViewById(R.id.bBroadcast).performClick();
		BroadcastActivity b = Robolectric.buildActivity(BroadcastActivity.class, waitForStart(menu)).setup().get();
		// Tests read the spinners right after this returns, so it waits until the level spinner
		// has at least one entry.
		waitFor(() -> ((Spinner) b.findViewById(R.id.etJabatan)).getCount() > 0);
		return b;
	}

	private static void send(BroadcastActivity b, String judul, String msg) {
		((EditText) b.findViewById(R.id.etJudul)).setText(judul);
		((EditText) b.findViewById(R.id.etMsg)).setText(msg);
		b.findViewById(R.id.bKirim).performClick();
	}

	// User names that the server stored a message with this title for
	private static String receivers(String judul) throws Exception {
		// GROUP_CONCAT gives one comma-separated string sorted by user name, e.g. "spg1" for a
		// single receiver. With no matching rows it yields SQL NULL, which String.valueOf turns
		// into "null". The body is matched as "Isi " plus the title, the same form every send in
		// these tests uses.
		PreparedStatement ps = server.db().prepareStatement("SELECT GROUP_CONCAT(u.usr ORDER BY u.usr) FROM message m"
				+ " JOIN users u ON u.id = m.id_user WHERE m.judul = ? AND m.msg = ?");
		ps.setString(1, judul);
		ps.setString(2, "Isi " + judul);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return String.valueOf(rs.getString(1));
	}

	@Test
	public void adminSendsABroadcastToAPrincipleAndLevel() throws Exception {
		BroadcastActivity b = open("admin", "admin123");
		Spinner p = b.findViewById(R.id.spinner2), lv = b.findViewById(R.id.etJabatan);
		assertEquals(4, p.getCount());
		assertEquals("All Principle", p.getItemAtPosition(0));
		assertEquals("PT Aromatic Indonesia", p.getItemAtPosition(1));
		assertEquals(7, lv.getCount());
		assertEquals("all", lv.getItemAtPosition(0));
		p.setSelection(1);
		lv.setSelection(2); // SPG
		// Idling the main looper delivers the spinners' pending selection callbacks before the
		// send, so the screen acts on the chosen principle and level.
		shadowOf(Looper.getMainLooper()).idle(); // the spinners tell their choice
		send(b, "Promo Juli", "Isi Promo Juli");
		waitForToast("Broadcast Berhasil Dikirim !.");
		assertTrue(b.isFinishing());
		// spg2 of that principle is suspended, spgb is of another principle
		assertEquals("spg1", receivers("Promo Juli"));
	}

	@Test
	public void othersChooseSpgToPrincipleAndMustFillEveryField() throws Exception {
		BroadcastActivity b = open("spg1", "spg123");
		Spinner lv = b.findViewById(R.id.etJabatan);
		assertEquals(5, lv.getCount());
		assertEquals("SPG", lv.getItemAtPosition(0));
		assertEquals("PRINCIPLE", lv.getItemAtPosition(4));
		send(b, "Rapat", "");
		waitForToast("Harap Lengkapi Semua Field.");
		send(b, "", "Isi Rapat");
		waitForToast("Harap Lengkapi Semua Field.");
		assertFalse(b.isFinishing());
		// Neither incomplete send reached the server, so no row matches and the helper returns
		// "null".
		assertEquals("null", receivers("Rapat"));
		// A fresh screen opened while the proxy port points at port 1 cannot load principles and
		// must show the principle error toast.
		offline(() -> {
			Robolectric.buildActivity(BroadcastActivity.class).setup();
			waitForToast("Data Principle Bermasalah, silahkan ulangi lagi.!");
		});
	}

	@Test
	public void kooSendsToTheirOwnPrincipleOnly() throws Exception {
		BroadcastActivity b = open("koo1", "koo123");
		assertEquals(View.GONE, b.findViewById(R.id.spinner2).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.tvP).getVisibility());
		send(b, "Stok Opname", "Isi Stok Opname");
		waitForToast("Broadcast Berhasil Dikirim !.");
		// level SPG: spgb of principle 2 gets nothing
		assertEquals("spg1", receivers("Stok Opname"));
	}
}
