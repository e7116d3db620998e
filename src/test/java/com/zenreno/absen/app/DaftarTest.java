/*
 * Tests sign-up through the Daftar screen, opened from Login's button. A complete form creates an
 * active user who can then sign in. An empty field or a user name already taken is refused with a
 * toast, and the screen stays open.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DaftarTest extends AppTest {

	// Opens Daftar from Login's DAFTAR button, once the principles are loaded
	private static Daftar open() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btDaftar).performClick();
		Intent i = waitForStart(login);
		Daftar d = Robolectric.buildActivity(Daftar.class, i).setup().get();
		// Sending selects spinner index 1, so the principle list must finish loading first.
		waitFor(() -> ((Spinner) d.findViewById(R.id.spPrinciple)).getCount() > 0);
		return d;
	}

	private static void send(Daftar d, String... f) {
		// Values in f fill these fields in this order: user name, password, name, email and phone.
		int[] ids = { R.id.etUser, R.id.etPass, R.id.etNama, R.id.etEmail, R.id.etNoHp };
		for (int i = 0; i < ids.length; i++)
			((EditText) d.findViewById(ids[i])).setText(f[i]);
		((Spinner) d.findViewById(R.id.spPrinciple)).setSelection(1);
		d.findViewById(R.id.bDaftar).performClick();
	}

	@Test
	public void registersAUserThatCanSignIn() throws Exception {
		Daftar d = open();
		send(d, "budi", "budi123", "Budi Santoso", "budi@absen.example", "0812999");
		waitForToast("Pendaftaran Berhasil, Silahkan Login.");
		assertTrue(d.isFinishing());
		PreparedStatement q = server.db().prepareStatement(
				"SELECT nama, email, nohp, id_principle, level, status FROM users WHERE usr = ?");
		q.setString(1, "budi");
		ResultSet r = q.executeQuery();
		assertTrue(r.next());
		// Joins the stored row into one string. The new user gets principle 2 from spinner index
		// 1, level 3 and status aktif.
		assertEquals("Budi Santoso|budi@absen.example|0812999|2|3|aktif", r.getString(1) + "|" + r.getString(2) + "|"
				+ r.getString(3) + "|" + r.getString(4) + "|" + r.getString(5) + "|" + r.getString(6));
		// Signing in as the new user must lead to MenuUtama.
		assertEquals(MenuUtama.class.getName(), signIn("budi", "budi123").getComponent().getClassName());
	}

	@Test
	public void refusesAnEmptyFieldAndATakenUserName() throws Exception {
		Daftar d = open();
		send(d, "baru", "baru123", "", "baru@absen.example", "0812");
		waitForToast("Field Tidak Boleh Kosong !!");
		// spg1 already exists on the server, so this send fails on the name even though every
		// field is filled.
		send(d, "spg1", "x", "Lain", "lain@absen.example", "0812");
		waitForToast("Username Sudah Terpakai !!");
		assertFalse(d.isFinishing());
	}
}
