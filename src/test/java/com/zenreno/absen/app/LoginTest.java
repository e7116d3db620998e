package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

	@Test
	public void opensWithFieldsAndRefusesAnEmptyField() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(login.findViewById(R.id.etUsername).isShown());
		assertTrue(login.findViewById(R.id.etPassword).isShown());
		assertEquals("MASUK", ((Button) login.findViewById(R.id.btMasuk)).getText().toString());
		login.findViewById(R.id.btMasuk).performClick();
		waitForToast("Field Tidak Boleh Kosong !!");
	}

	@Test
	public void signInOpensTheMainMenu() throws Exception {
		Intent menu = signIn("spg1", "spg123");
		assertEquals(MenuUtama.class.getName(), menu.getComponent().getClassName());
		assertEquals("2", menu.getStringExtra("id"));
		assertEquals("2", new SessionManager(context()).getLogintype());
	}
}
