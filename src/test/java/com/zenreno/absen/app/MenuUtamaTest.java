/*
 * Opens the main menu with spg1's sign-in intent and taps each of its ten buttons in turn. For
 * each one it checks the class of the started activity and that the package manager resolves the
 * intent. Both check-in buttons carry the user name and id, and st is "1" only for the first. Back
 * then asks for confirmation and finishes the menu only after the positive button.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuUtamaTest extends AppTest {

	@Test
	public void eachButtonOpensItsScreenAndBackAsksFirst() throws Exception {
		MenuUtama menu = Robolectric.buildActivity(MenuUtama.class, signIn("spg1", "spg123")).setup().get();
		int[] ids = { R.id.bCheckin, R.id.bCheckout, R.id.bStockProduct, R.id.bOOS, R.id.bSA, R.id.bSurvey,
				R.id.bIntenary, R.id.bWork, R.id.bBroadcast, R.id.bMapLive };
		Class<?>[] screens = { CheckIn.class, CheckIn.class, StockProductActivity.class, OOSActivity.class,
				SAActivity.class, SurveyActivity1.class, MenuUtamaIntenary.class, WorkActivty.class,
				BroadcastActivity.class, MapLiveMonitoringActivity.class };
		// The intents are kept so that the check-in and check-out ones can be inspected after the
		// loop.
		Intent[] opened = new Intent[ids.length];
		for (int i = 0; i < ids.length; i++) {
			menu.findViewById(ids[i]).performClick();
			opened[i] = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
			// A non-null resolveActivity shows that the target activity is declared for this app.
			assertNotNull(menu.getPackageManager().resolveActivity(opened[i], 0));
		}
		for (Intent checkIn : new Intent[] { opened[0], opened[1] }) {
			assertEquals("spg1", checkIn.getStringExtra("key"));
			assertEquals("2", checkIn.getStringExtra("id"));
		}
		assertEquals("1", opened[0].getStringExtra("st"));
		assertNotEquals("1", opened[1].getStringExtra("st"));

		menu.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("KELUAR HALAMAN", shadowOf(ask).getTitle().toString());
		// Back alone must not finish the menu; only the dialog's positive button does.
		assertFalse(menu.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(menu::isFinishing);
	}
}
