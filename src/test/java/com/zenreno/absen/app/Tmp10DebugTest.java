package com.zenreno.absen.app;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
public class Tmp10DebugTest extends AppTest {
	@Test public void t() throws Exception {
		Application a = (Application) context();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(a.getPackageName()).setPackage(a.getPackageName());
		System.out.println("PM " + a.getPackageManager().queryBroadcastReceivers(push, 0) + " " + java.util.Arrays.toString(a.getPackageManager().getPackageInfo(a.getPackageName(), android.content.pm.PackageManager.GET_RECEIVERS).receivers)); System.out.println("RCV " + shadowOf(a).getReceiversForIntent(push));
		for (Object w : shadowOf(a).getRegisteredReceivers()) System.out.println("REG " + ((org.robolectric.shadows.ShadowApplication.Wrapper) w).broadcastReceiver + " " + ((org.robolectric.shadows.ShadowApplication.Wrapper) w).intentFilter.getAction(0)+ " perm=" + ((org.robolectric.shadows.ShadowApplication.Wrapper) w).broadcastPermission);
		a.sendBroadcast(push);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("SVC " + shadowOf(a).getNextStartedService());
	}
}
