/*
 * Stand-in for the device: Robolectric hosts the app on the JVM. It starts the bank server
 * stand-in, launches SplashScreenActivity as the launcher would, and prints each screen the app
 * reaches (activity and texts shown). Run it with the README's start command.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.mcblite.fragments.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BankServer server = BankServer.start(0);
		System.setProperty("mcblite.server.url", server.url());
		Class<? extends Activity> next = SplashScreenActivity.class;
		Intent intent = null;
		for (int screen = 0; next != null && screen < 5; screen++) {
			Activity activity = Robolectric.buildActivity(next, intent).setup().get();
			long deadline = System.currentTimeMillis() + 6000;
			Intent started = null;
			while (started == null && System.currentTimeMillis() < deadline) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				started = Shadows.shadowOf(activity).getNextStartedActivity();
				Thread.sleep(50);
			}
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			next = null;
			if (started != null && started.getComponent() != null) {
				next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
				intent = started;
			}
		}
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
