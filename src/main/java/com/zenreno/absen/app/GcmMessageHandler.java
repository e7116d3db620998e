/*
 * Handles GCM intents passed on from a wakeful broadcast. For ordinary messages it shows a
 * notification and rebroadcasts the text inside the app. onHandleIntent runs on the IntentService
 * worker thread: it sorts the intent by GCM message type, only logs send errors and deletions, and
 * for a message reads its "message" and "title" extras. On Jelly Bean and later the notification
 * is built with Notification.Builder, before that with the older Notification constructor. Both
 * paths store the title and text in DataManager before pointing the notification at NoticActivity.
 */
package com.zenreno.absen.app;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Timer;
import java.util.TimerTask;

public class GcmMessageHandler extends IntentService {

    static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE";
    static final String EXTRA_MESSAGE = "message";
    NotificationCompat.Builder builder;
    /**
     * Log tag for every message this service writes.
     */
    public static final String TAG = "GCMNotificationIntentService";
    Handler handler;
    SessionManager session;
    Context context;
    private static Timer timer = new Timer();

    /**
     * IntentService uses this name for its worker thread.
     */
    public GcmMessageHandler() {
        super("GcmIntentService");
    }

    private void startService() {
        timer.scheduleAtFixedRate(new mainTask(), 0, 5000);
    }

    private class mainTask extends TimerTask {
        public void run() {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so this Handler is bound to the main looper;
        // super then queues the intent for onHandleIntent.
        handler = new Handler();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new SessionManager is created for every handled intent.
        context = getApplicationContext();
        session = new SessionManager(context);

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Send errors and deletion notices are only logged; other message types are ignored.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                Log.i(TAG,"GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR @ send_error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Log.i(TAG, "MESSAGE_TYPE_DELETED@ deleted_messages");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                Log.i(TAG, "Received: " + extras.toString());
                String message = intent.getExtras().getString("message");
                String category = intent.getExtras().getString("title");

                // Notification.Builder.build and BigTextStyle need API 16, so older devices take
                // the legacy path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    showNotification(context, category, message);
                } else {
                    generateNotification(context, category, message);
                }

                // setPackage limits delivery of this broadcast to receivers inside this app; it
                // carries only the message text, not the title.
                Intent chatIntent = new Intent("CHAT_MESSAGE_RECEIVED");
                chatIntent.putExtra("message", extras.getString("message"));
                chatIntent.setPackage(context.getPackageName());
                context.sendBroadcast(chatIntent);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    @SuppressLint("NewApi")
        public void generateNotification(Context context, String title, String message) {
        int icon = R.drawable.logo_new2;
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(icon, message, when);

        // A fixed id, so each new notification on this path replaces the one before.
        int notificationid = 111172;

        Intent notificationIntent = new Intent(context, NoticActivity.class);
        // The PendingIntent carries no extras; title and text are left in static DataManager
        // fields, so each new message overwrites them even while an earlier notification is still
        // shown.
        DataManager.judul = title;
        DataManager.msg = message;
        // Request code 0 and flags 0, so every notification reuses the same PendingIntent for
        // NoticActivity.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);
        // The notification is removed from the shade once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_SOUND;

        System.out.println("notification id=="+notificationid);

        notificationManager.notify(notificationid, notification);

    }

    @SuppressLint("NewApi")
    public void showNotification(Context context, String title, String message) {
        Uri soundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A fixed id, so each new notification on this path replaces the one before.
        int notificationid = 11117254;

        Intent intent = new Intent(context, NoticActivity.class);
        DataManager.judul = title;
        DataManager.msg = message;
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                0);
        Notification mNotification;
        // BigTextStyle lets long messages expand past one line; the sound is the device's default
        // notification tone.
        mNotification = new Notification.Builder(this)

                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.logo_new2)
                .setContentIntent(pIntent)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setSound(soundUri).build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationid, mNotification);

    }

}
