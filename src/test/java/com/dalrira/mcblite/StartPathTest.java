/*
 * Walks the app's start path against the bank server. The splash screen goes to registration or to
 * login depending on whether a key is saved in PersistanceMemory, and a successful registration
 * saves that key. Login by PIN leads either straight to the main menu or through an OTP screen,
 * and the menu's home and logout buttons lead on from there. Tests chain screens with follow,
 * which yields the activity the last action started. failNext makes one named request come back
 * unreadable, so each step can also be checked for its unavailable message.
 */
package com.dalrira.mcblite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.mcblite.fragments.LoginAuth;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.RegistrationPageActivity;
import com.dalrira.mcblite.fragments.SplashScreenActivity;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The start path: splash routing, registration, login, OTP, main menu, logout and home. */
public class StartPathTest extends AppTestBase {

	/**
	 * ALI's login goes through the OTP screen, SARA's goes straight to the menu.
	 */
	private static final String ALI = "03001234567", SARA = "03211234567";

	/** Play services accepting the SMS retriever request, as on a phone. */
	@Implements(GoogleApi.class)
	public static class RetrieverStarted {
		/**
		 * Each GoogleApi write returns a task that is already complete with a null result, so the
		 * app's retriever request succeeds without Play services.
		 */
		@Implementation
		public <T, A extends Api.AnyClient> Task<T> doWrite(TaskApiCall<A, T> call) {
			return Tasks.forResult(null);
		}
	}

	@Test
	public void splashRoutesToRegistrationWithoutKey() {
		// A fresh run has no saved key, so the splash screen must route to registration.
		Activity next = follow(start(SplashScreenActivity.class, null));
		assertTrue(next instanceof RegistrationPageActivity);
	}

	@Test
	public void splashRoutesToLoginWithSavedKey() {
		// Registering first stores the key the splash screen looks for.
		waitForText(register(SARA), "You have successfully registered.");
		Activity next = follow(start(SplashScreenActivity.class, null));
		assertTrue(next instanceof LoginPageActivity);
	}

	@Test
	public void registrationShowsFieldErrorAndBankMessage() {
		RegistrationPageActivity activity = register("0300123");
		// The seven-digit number fails the field check at once, with no wait.
		assertTrue(screen(activity), screen(activity).contains("0300123 ! Please provide a valid Mobile Number."));
		type(activity, R.id.txtRegMobileNo, "03459876543");
		click(activity, R.id.btnRegLogin);
		waitForText(activity, "Mobile number 03459876543 is not registered with MCB Lite.");
		assertTrue(screen(activity).contains("Unsuccessful"));
		// A refusal from the bank must not save a key.
		assertNull(PersistanceMemory.getSavedPreferences("key"));

		click(activity, R.id.btnBack);
		server.failNext("REG", 200, "Service Unavailable");
		type(activity, R.id.txtRegMobileNo, SARA);
		click(activity, R.id.btnRegLogin);
		waitForText(activity, "Sorry we are currently not avilable");
		assertNull(PersistanceMemory.getSavedPreferences("key"));
	}

	@Test
	public void loginWithPinAndOtpOpensMainMenu() {
		SubMenuActivity menu = loggedIn(ALI, "1234");
		// After the OTP login, the key on the device must equal the one the server holds for ALI.
		assertEquals(server.secret(ALI), PersistanceMemory.getSavedPreferences("key"));
		waitForText(menu, "Ali Khan");
		assertTrue(screen(menu), screen(menu).contains("IBAN : PK36MUCB0000003001234567"));
	}

	@Test
	public void loginWithoutOtpOpensMainMenuWithNameAndIban() {
		SubMenuActivity menu = loggedIn(SARA, "4321");
		waitForText(menu, "Sara Ahmed");
		assertTrue(screen(menu), screen(menu).contains("IBAN : PK36MUCB0000003211234567"));
	}

	@Test
	public void wrongPinShowsBankMessageAndBackReturnsToForm() {
		waitForText(register(ALI), "You have successfully registered.");
		LoginPageActivity login = logIn(ALI, "9999");
		waitForText(login, "Invalid PIN. Please try again.");
		// The error screen replaces the login form, so its button is gone until Back restores the
		// form without the old message.
		assertNull(login.findViewById(R.id.button1LoginBtn));
		click(login, R.id.btnBack);
		assertNotNull(login.findViewById(R.id.button1LoginBtn));
		assertFalse(screen(login).contains("Invalid PIN"));

		server.failNext("LOG", 200, "Service Unavailable");
		submitLogin(login, ALI, "1234");
		waitForText(login, "Sorry we are currently not available");
	}

	@Test
	@Config(shadows = RetrieverStarted.class)
	public void otpFromSmsIsFilledIn() {
		waitForText(register(ALI), "You have successfully registered.");
		LoginAuth auth = (LoginAuth) follow(logIn(ALI, "1234"));
		String sms = server.lastSms(ALI);
		// Delivers a broadcast shaped like the one Play services sends on an SMS, carrying the
		// server's last SMS to ALI; idle lets the receiver run.
		auth.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
				.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
				.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
		idle();
		TextView otp = auth.findViewById(R.id.txtOTP);
		// The OTP field must hold exactly the digits of that SMS and be locked against editing.
		assertEquals(sms.replaceAll("\\D", ""), otp.getText().toString());
		assertFalse(otp.isEnabled());
		click(auth, R.id.btnSubmitOTP);
		waitForText(follow(auth), "Ali Khan");
	}

	@Test
	public void wrongOtpShowsErrorAndBackReturnsToLogin() {
		waitForText(register(ALI), "You have successfully registered.");
		LoginAuth auth = (LoginAuth) follow(logIn(ALI, "1234"));
		String otp = server.lastSms(ALI).replaceAll("\\D", "");
		// Picks a code that surely differs in its first digit: a real OTP of 048213 gets 111111,
		// any other gets 000000.
		type(auth, R.id.txtOTP, otp.startsWith("0") ? "111111" : "000000");
		click(auth, R.id.btnSubmitOTP);
		waitForText(auth, "Invalid OTP. Please try again.");
		click(auth, R.id.btnBack);
		Activity login = follow(auth);
		assertTrue(login instanceof LoginPageActivity);

		submitLogin(login, ALI, "1234");
		auth = (LoginAuth) follow(login);
		// This time the OTP check itself gets a 200 with an empty body.
		server.failNext("verifyOTPLogin", 200, "");
		type(auth, R.id.txtOTP, server.lastSms(ALI).replaceAll("\\D", ""));
		click(auth, R.id.btnSubmitOTP);
		waitForText(auth, "Sorry we are currently not available");
	}

	private void submitLogin(Activity login, String mobile, String pin) {
		type(login, R.id.txtMobileNo, mobile);
		type(login, R.id.txtPinNo, pin);
		click(login, R.id.button1LoginBtn);
	}

	@Test
	public void homeReopensMenuAndLogoutReturnsToLogin() {
		SubMenuActivity menu = loggedIn(SARA, "4321");
		// Home finishes the menu and starts a new one that shows the name again; logout from that
		// one finishes it and opens the login page.
		click(menu, R.id.btnHomeTop);
		Activity home = follow(menu);
		assertTrue(menu.isFinishing());
		waitForText(home, "Sara Ahmed");
		click(home, R.id.textView1LogOutMenu);
		assertTrue(follow(home) instanceof LoginPageActivity);
		assertTrue(home.isFinishing());
	}
}
