/*
 * Drives the Login activity under Robolectric against the test server and its database. One helper
 * types credentials and taps the sign-in button, and another builds a fresh, resumed activity.
 * Each test then checks the toast, the started intent, the session preferences or a database row
 * that results. The cases are an empty field, a sign-in that opens MenuUtama and stores the
 * session and registration id, refusals for a wrong password, a suspended account and GPS switched
 * off, and the logo's clear-cache dialog, which opens only while the setting table marks
 * maintenance with an end time still ahead.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTest {

	/**
	 * Both fields are filled before the click because the click reads them. The same activity is
	 * returned so a caller can pass it to waitForStart or inspect its shadow.
	 */
	private static Login type(Login login, String user, String pass) {
		((EditText) login.findViewById(R.id.etUsername)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(pass);
		login.findViewById(R.id.btMasuk).performClick();
		return login;
	}

	/**
	 * setup() takes the activity through create, start and resume, so its startup work has already
	 * begun when the test receives it.
	 */
	private static Login login() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	@Test
	public void opensWithFieldsAndRefusesAnEmptyField() throws Exception {
		Login login = login();
		assertTrue(login.findViewById(R.id.etUsername).isShown());
		assertTrue(login.findViewById(R.id.etPassword).isShown());
		assertEquals("MASUK", ((Button) login.findViewById(R.id.btMasuk)).getText().toString());
		login.findViewById(R.id.btMasuk).performClick();
		waitForToast("Field Tidak Boleh Kosong !!");
	}

	@Test
	public void signInOpensTheMainMenuAndFillsTheSession() throws Exception {
		// a phone that has no mock-location setting at all
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, null);
		Login login = login();
		// Signing in before the activity has set regid would send no registration id, and the
		// gcm_id comparison at the end would have nothing to match.
		waitFor(() -> !"".equals(ReflectionHelpers.getField(login, "regid")));
		Intent menu = waitForStart(type(login, "spg1", "spg123"));
		assertEquals(MenuUtama.class.getName(), menu.getComponent().getClassName());
		assertEquals("spg1", menu.getStringExtra("key"));
		assertEquals("2", menu.getStringExtra("id"));
		SessionManager s = new SessionManager(context());
		SharedPreferences p = context().getSharedPreferences("AbsenSession", Context.MODE_PRIVATE);
		// Eight session values are joined with '|' so that one assertion checks them all; email
		// and nohp are read directly from the AbsenSession preferences file.
		assertEquals("2|2|1|spg1|spg1@absen.example|081200000002|100|50", s.getIdUser() + "|" + s.getLogintype() + "|"
				+ s.getIdPrinciple() + "|" + s.getNamaUser() + "|" + p.getString("email", "") + "|"
				+ p.getString("nohp", "") + "|" + s.getJRK_TOLERANSI() + "|" + s.getLOCKGPS());
		// The gcm_id stored for spg1 must equal the activity's regid, which shows that the sign-in
		// request carried it to the server.
		PreparedStatement q = server.db().prepareStatement("SELECT gcm_id FROM users WHERE usr = ?");
		q.setString(1, "spg1");
		ResultSet r = q.executeQuery();
		r.next();
		assertEquals(ReflectionHelpers.getField(login, "regid"), r.getString(1));
	}

	@Test
	public void refusesWrongPasswordSuspendedUserAndGpsOff() throws Exception {
		Login wrong = type(login(), "spg1", "salah");
		waitForToast("Username dan Password Salah !.");
		Login suspended = type(login(), "spg2", "spg123");
		waitForToast("Akun ada di Suspend, Silahkan Menghubungi Admin Untuk Mengaktifkannya Kembali.!");
		// getNextStartedActivity returns null when nothing was started, so neither refused sign-in
		// may have opened a screen.
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertNull(shadowOf(suspended).getNextStartedActivity());

		// With the GPS provider disabled before the next Login is built, its startup opens the
		// location-source settings screen. A sign-in attempt then shows a toast and opens that
		// screen a second time.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Login gpsOff = login();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(gpsOff).getNextStartedActivity().getAction());
		type(gpsOff, "spg1", "spg123");
		waitForToast("Mohon Aktifkan GPS.!");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(gpsOff).getNextStartedActivity().getAction());
	}

	// Maintenance "yes" until hours from now (+-11 h: a 12-hour clock misreads either side)
	private static void maintenanceFor(long hours) throws Exception {
		// The statement has no WHERE clause, so every setting row switches to maintenance with the
		// shifted end time.
		PreparedStatement u = server.db().prepareStatement("UPDATE setting SET maintenance = 'yes', enddate = ?");
		u.setTimestamp(1, Timestamp.valueOf(LocalDateTime.now().plusHours(hours)));
		u.executeUpdate();
	}

	// Taps the logo once a new Login has read the settings host
	private static AlertDialog tapLogo() throws Exception {
		Login login = login();
		// dateend stays 0 until the settings response has been read, so waiting for a nonzero
		// value ensures the tap below sees the server's current maintenance state.
		waitFor(() -> (long) ReflectionHelpers.getField(login, "dateend") != 0);
		// The dialog record is cleared first, so a null result means this tap opened nothing
		// rather than leaving a dialog from an earlier tap as the latest.
		ShadowAlertDialog.reset();
		login.findViewById(R.id.imageView111).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void clearCacheOpensOnlyInMaintenanceBeforeTheEndDate() throws Exception {
		signIn("spg1", "spg123");
		// With no maintenance set, a tap opens nothing. An end time 11 hours in the past also
		// opens nothing, and only one 11 hours ahead opens the dialog.
		assertNull(tapLogo());
		maintenanceFor(-11);
		assertNull(tapLogo());
		maintenanceFor(11);
		AlertDialog d = tapLogo();
		assertEquals("CLEAR CHACHE (CHEKOUT)", shadowOf(d).getTitle().toString());
		// Confirming the dialog wipes the session, so the signed-in user id then reads back as an
		// empty string.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Suksess Clear Chache.!");
		assertEquals("", new SessionManager(context()).getIdUser());
	}
}
