/*
 * Checks the crash path end to end. An uncaught exception on a worker thread leads to
 * ErrorSummaryActivity carrying the report, the crash screen's OK button exits the process, and
 * its report button mails the text to a local SMTP server. System.exit is caught by a
 * SecurityManager installed before each test and removed after it, so exits are recorded instead
 * of ending the JVM. A crash screen started without a report restarts the app at the splash screen
 * through ProcessPhoenix and does not call exit.
 */
package com.dalrira.mcblite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalrira.mcblite.CrashHandling.ErrorSummaryActivity;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.SplashScreenActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import jakarta.mail.internet.MimeMessage;

/** The crash screen: the report after an uncaught exception, OK, mailing the report, restart without one. */
public class CrashTest extends AppTestBase {

	/** Turns System.exit into an exception, so that the test JVM lives on. */
	private static class ExitTrap extends SecurityManager {
		/**
		 * Last status passed to System.exit, or null if none; volatile because exit may be called
		 * on a thread other than the test thread.
		 */
		volatile Integer status;

		/**
		 * Both checkPermission overrides grant every permission, so only exit is trapped and,
		 * among other things, setSecurityManager(null) in release() is not refused.
		 */
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkPermission(Permission permission, Object context) {
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			// Throwing stops System.exit from ending the JVM; the exception goes back to whichever
			// code called exit.
			throw new SecurityException("System.exit(" + status + ")");
		}
	}

	private final ExitTrap exit = new ExitTrap();
	/**
	 * Port 0 lets the SMTP server pick a free port when it starts, so the port can only be read
	 * after start().
	 */
	private final GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@Before
	public void trapExit() {
		System.setSecurityManager(exit);
	}

	@After
	public void release() {
		// The trap is removed so that exits after this test behave normally, and the properties
		// are cleared so later tests send no mail.
		System.setSecurityManager(null);
		mail.stop();
		System.clearProperty("mcblite.smtp.host");
		System.clearProperty("mcblite.smtp.port");
	}

	@Test
	public void crashShowsReportThatOkEndsAndReportMails() throws Exception {
		// The crash intent is later read from this activity's record of started activities.
		Activity screen = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		worker.start();
		// join returns only after the worker's uncaught exception has been handled, so the exit
		// status and the started intent can be checked right away.
		worker.join();
		assertEquals(Integer.valueOf(0), exit.status);
		Intent crash = shadowOf(screen).getNextStartedActivity();
		assertEquals(ErrorSummaryActivity.class.getName(), crash.getComponent().getClassName());
		String report = crash.getStringExtra("error");
		assertTrue(report, report.contains("CAUSE OF ERROR ************\n\njava.lang.IllegalStateException: test crash"));

		// Reset so that the assertion after the click proves OK itself calls exit with 0.
		exit.status = null;
		start(ErrorSummaryActivity.class, crash);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Something went wrong. Restart the application",
				((TextView) dialog.findViewById(R.id.txtMessageNotification)).getText().toString());
		try {
			dialog.findViewById(R.id.textButtonOk).performClick();
			// Reached only if the click returned without calling exit.
			fail("OK did not end the app");
		} catch (SecurityException expected) {
			assertEquals(Integer.valueOf(0), exit.status);
		}

		mail.start();
		System.setProperty("mcblite.smtp.host", "127.0.0.1");
		// Set before the crash screen starts, so the report is sent to the local server.
		System.setProperty("mcblite.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		Activity summary = start(ErrorSummaryActivity.class, crash);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.txtButtonReport).performClick();
		assertTrue("mail received", mail.waitForIncomingEmail(20000, 1));
		MimeMessage sent = mail.getReceivedMessages()[0];
		assertEquals("Mobile Wallet Crash Logs", sent.getSubject());
		assertEquals("crashreports@mail.example", sent.getAllRecipients()[0].toString());
		// SMTP carries lines ending in CRLF, so they are turned back into LF before the report is
		// compared.
		assertEquals(report.trim(), ((String) sent.getContent()).replace("\r\n", "\n").trim());
		// The mail is sent without blocking the click, so the toast is awaited before checking
		// that the dialog and the screen are closed.
		waitUntil("\"Report sent\"", () -> "Report sent".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		assertTrue("crash screen closed", summary.isFinishing());
	}

	@Test
	public void crashScreenWithoutReportRestartsAtSplash() {
		Activity summary = start(ErrorSummaryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ErrorSummaryActivity.class));
		Intent phoenix = shadowOf(summary).getNextStartedActivity();
		assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
		// ProcessPhoenix passes the intents to restart with in this extra; the first one must open
		// the splash screen.
		Intent restart = phoenix.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
		assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
		assertNull(exit.status);
	}
}
