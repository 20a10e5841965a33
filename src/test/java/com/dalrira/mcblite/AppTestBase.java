/*
 * Base for Robolectric tests that run the app's activities against a BankServer started for each
 * test and stopped after it. Tests move between screens with start and follow, drive them with
 * type, click and clickText, and read them back as text with screen. Each action drains the main
 * looper through idle, and waitUntil polls for work that finishes off the main thread. Uncaught
 * exceptions are collected in crashes and fail the test at the next idle or at teardown. loggedIn
 * chains register, logIn and the OTP step to reach the main menu.
 */
package com.dalrira.mcblite;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.mcblite.fragments.LoginAuth;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.RegistrationPageActivity;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bankserver.BankServer;

/** Drives the app's own screens in Robolectric against the bank server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AppTestBase {

	protected BankServer server;
	protected final List<Throwable> crashes = new ArrayList<>();
	// Records errors instead of rethrowing them, so one crash on any thread is kept and reported
	// by the test thread.
	private final Thread.UncaughtExceptionHandler recorder = (thread, error) -> crashes.add(error);

	@Before
	public void startServer() {
		server = BankServer.start(0);
		// Set before any activity is started in the test.
		System.setProperty("mcblite.server.url", server.url());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
	}

	@After
	public void stopServer() {
		server.stop();
		// Checked after the server has stopped, so a crash that no later idle saw still fails the
		// test.
		if (!crashes.isEmpty()) {
			throw new AssertionError("uncaught exception in the app", crashes.get(0));
		}
	}

	/** Runs what the main looper holds; the app's crash handler (System.exit) is kept out. */
	protected void idle() {
		// Installed again on every idle, in case the app replaced the default handler since the
		// last one.
		Thread.setDefaultUncaughtExceptionHandler(recorder);
		shadowOf(Looper.getMainLooper()).idle();
		if (!crashes.isEmpty()) {
			throw new AssertionError("uncaught exception in the app", crashes.get(0));
		}
	}

	protected void waitUntil(String what, BooleanSupplier condition) {
		// Polls for at most 20 seconds, draining the looper before each check and sleeping 20 ms
		// between checks.
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Waits for the activity that {@code from} starts, and starts it. */
	protected Activity follow(Activity from) {
		// A one-element array, because the lambda cannot assign a local variable but must hand the
		// found Intent out.
		Intent[] next = new Intent[1];
		waitUntil("the next activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			return start(type, next[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts (and errors) that the activity shows, one view a line. */
	protected static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Invisible views and their whole subtree are skipped, so hidden fields never reach the
		// screen text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A field with an error reads like "1234 ! Invalid PIN", so tests can match error
			// texts too.
			out.append(text.getText()).append(text.getError() == null ? "" : " ! " + text.getError()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	protected void waitForText(Activity activity, String text) {
		try {
			waitUntil("\"" + text + "\" on screen", () -> screen(activity).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; the screen shows:\n" + screen(activity), e);
		}
	}

	protected static void type(Activity activity, int id, String text) {
		TextView view = activity.findViewById(id);
		assertNotNull("view on screen", view);
		view.setText(text);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view on screen", view);
		view.performClick();
		idle();
	}

	/** Presses the view that shows the text (a menu row, a tab, a list entry). */
	protected void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("\"" + text + "\" on screen", view);
		// The matched TextView is often a plain label inside a clickable row, so the walk climbs
		// to the nearest clickable ancestor; if none is clickable, the top view is pressed.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Needs an exact match of the whole text, unlike waitForText, which looks for a substring.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Presses submit while the bank holds its reply, leaves the screen, then lets the reply in and waits for it. */
	protected void leaveInFlight(Activity activity, int submit, Runnable leave) {
		server.hold();
		click(activity, submit);
		// A showing progress dialog is taken as the sign that the request has gone out.
		waitUntil("the request in flight", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		leave.run();
		idle();
		server.release();
		// Done once the dialog is dismissed, which the request's finish handling does.
		waitUntil("the reply handled", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Registers the device for the number, as the registration screen does. */
	protected RegistrationPageActivity register(String mobile) {
		RegistrationPageActivity activity = start(RegistrationPageActivity.class, null);
		type(activity, R.id.txtRegMobileNo, mobile);
		click(activity, R.id.btnRegLogin);
		return activity;
	}

	/** Types the number and PIN on the login screen and presses Login. */
	protected LoginPageActivity logIn(String mobile, String pin) {
		LoginPageActivity activity = start(LoginPageActivity.class, null);
		type(activity, R.id.txtMobileNo, mobile);
		type(activity, R.id.txtPinNo, pin);
		click(activity, R.id.button1LoginBtn);
		return activity;
	}

	/** Registers, logs in and, where the bank asks, enters the OTP from its SMS: the main menu. */
	protected SubMenuActivity loggedIn(String mobile, String pin) {
		waitForText(register(mobile), "You have successfully registered.");
		Activity next = follow(logIn(mobile, pin));
		// LoginAuth appears only when the bank asks for an OTP; otherwise the login leads straight
		// to the menu.
		if (next instanceof LoginAuth) {
			String sms = server.lastSms(mobile);
			// Cuts the code from the bank's last SMS with the same indexes the app's SMS receiver
			// uses.
			type(next, R.id.txtOTP, sms.substring(Integer.parseInt(SubMenuActivity.startIndex),
					Integer.parseInt(SubMenuActivity.endIndex)));
			click(next, R.id.btnSubmitOTP);
			next = follow(next);
		}
		return (SubMenuActivity) next;
	}
}
