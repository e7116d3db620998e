// The start program, not a test: Robolectric launches the launcher activity Login as a phone
// would, with the replacement server running and the app pointed at it, prints the texts on the
// screen and writes a screenshot to target/. With -Duser=NAME -Dpass=PASSWORD it signs in and
// shows the main menu the same way. Run: mvn -B test -Dtest=AppStart
package phpserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreno.absen.app.Login;
import com.zenreno.absen.app.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		PhpServer server = PhpServer.startProxied();
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		show(login);
		String user = System.getProperty("user");
		if (user != null) {
			((EditText) login.findViewById(R.id.etUsername)).setText(user);
			((EditText) login.findViewById(R.id.etPassword)).setText(System.getProperty("pass", ""));
			login.findViewById(R.id.btMasuk).performClick();
			Intent next = null;
			for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
				next = shadowOf(login).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null)
				System.out.println("Sign-in did not open another screen.");
			else
				show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get());
		}
		server.stop();
	}

	private static void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getSimpleName() + " ==");
		print(root);
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		String file = "target/screen-" + a.getClass().getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : "" + t.getHint();
			if (!text.isEmpty() && !text.equals("null"))
				System.out.println((v instanceof EditText ? "[field] " : v.isClickable() ? "[button] " : "") + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
