/*
 * Simulates push delivery by sending an ordered RECEIVE broadcast to the app's own package. The
 * receiver answers by starting GcmMessageHandler, and the test runs that service to completion. A
 * plain message must post a notification and broadcast CHAT_MESSAGE_RECEIVED within the app.
 * Tapping the notification must open NoticActivity with the title and text. The send_error and
 * deleted_messages types must do neither.
 */
package com.zenreno.absen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class PushTest extends AppTest {

	// Delivers a push as the push service does and runs the service that the receiver starts
	private static void push(String type, String title, String message) throws Exception {
		// setPackage limits delivery to this app's components, and the category matches the app's
		// package name.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context().getPackageName())
				.setPackage(context().getPackageName()).putExtra("title", title).putExtra("message", message);
		// A null type leaves message_type out, which is the case of an ordinary message.
		if (type != null) push.putExtra("message_type", type);
		ShadowApplication app = shadowOf((Application) context());
		context().sendOrderedBroadcast(push, null);
		// The one-element array lets the lambda keep the intent it polls for.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = app.getNextStartedService()) != null);
		assertEquals(GcmMessageHandler.class.getName(), started[0].getComponent().getClassName());
		// The started service is only recorded, so it is built from that recorded intent and given
		// one start command with flags 0 and start id 1.
		GcmMessageHandler h = Robolectric.buildService(GcmMessageHandler.class, started[0]).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(h).isStoppedBySelf()); // onHandleIntent ran on the service's thread
	}

	private static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// Messages of the CHAT_MESSAGE_RECEIVED broadcasts sent, to this app alone
	private static String chats() {
		// Broadcasts addressed to other packages are skipped. The list's toString makes an empty
		// result read "[]" and a single message read "[text]".
		return shadowOf((Application) context()).getBroadcastIntents().stream()
				.filter(i -> "CHAT_MESSAGE_RECEIVED".equals(i.getAction()) && context().getPackageName().equals(i.getPackage()))
				.map(i -> i.getStringExtra("message"))
				.collect(Collectors.toList()).toString();
	}

	@Test
	public void aPushShowsANotificationThatOpensTheMessage() throws Exception {
		push(null, "Rapat Area", "Rapat jam 9 di kantor Medan.");
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Rapat Area", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Rapat jam 9 di kantor Medan.", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("[Rapat jam 9 di kantor Medan.]", chats());
		// Sending the content intent starts an activity, which the application shadow records.
		n.contentIntent.send();
		Intent tap = shadowOf((Application) context()).getNextStartedActivity();
		assertEquals(NoticActivity.class.getName(), tap.getComponent().getClassName());
		NoticActivity notic = Robolectric.buildActivity(NoticActivity.class, tap).setup().get();
		assertEquals("Rapat Area", ((TextView) notic.findViewById(R.id.tvJudul)).getText().toString());
		assertEquals("Rapat jam 9 di kantor Medan.", ((TextView) notic.findViewById(R.id.tvMsg)).getText().toString());
	}

	@Test
	public void sendErrorAndDeletedPostNothing() throws Exception {
		push("send_error", "Gagal", "tidak terkirim");
		push("deleted_messages", "Hapus", "pesan dihapus");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertEquals("[]", chats());
	}
}
