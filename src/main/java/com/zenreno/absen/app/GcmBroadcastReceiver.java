/*
 * Retargets each received broadcast to GcmMessageHandler in this package and starts it through
 * startWakefulService, which holds a wake lock until the service releases it. The broadcast result
 * is set to OK.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

// Receives the push (com.google.android.c2dm.intent.RECEIVE) and hands it to GcmMessageHandler
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmMessageHandler.class.getName());
		// setComponent changes the same intent object, so its extras reach the service unchanged.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
