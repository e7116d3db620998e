package com.zenreno.absen.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.sql.PreparedStatement;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import phpserver.PhpServer;

// Shared by the app's tests: a fresh replacement server per test class, a phone with GPS on
// and mock locations off, and the app's own sign-in.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static PhpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PhpServer.startProxied();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void phone() {
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	// Runs the main looper until the condition holds (background tasks run on real threads)
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent waitForStart(Activity from) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	// A new active user, straight into the server's data
	protected static void addUser(String usr, String pss, int principle, String level) throws Exception {
		try (PreparedStatement ps = server.db().prepareStatement("INSERT INTO users(usr, pss, nama, id_principle, level,"
				+ " status) VALUES (?, ?, ?, ?, ?, 'aktif')")) {
			ps.setString(1, usr); ps.setString(2, pss); ps.setString(3, usr); ps.setInt(4, principle); ps.setString(5, level);
			ps.executeUpdate();
		}
	}

	protected interface Step {
		void run() throws Exception;
	}

	// Runs the steps with the server out of reach, as on a lost connection
	protected static void offline(Step steps) throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	// Types into a suggestion field and picks the one suggestion it offers, as its drop-down does
	protected static void choose(AutoCompleteTextView ac, String typed) throws InterruptedException {
		waitFor(() -> ac.getAdapter() != null);
		ac.setText(typed);
		waitFor(() -> ac.getAdapter().getCount() == 1);
		ac.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		ac.onCommitCompletion(new CompletionInfo(0, 0, null));
	}

	// Signs in through Login as a user would; returns the intent of the screen it opens
	protected static Intent signIn(String user, String pass) throws InterruptedException {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(pass);
		login.findViewById(R.id.btMasuk).performClick();
		return waitForStart(login);
	}
}
