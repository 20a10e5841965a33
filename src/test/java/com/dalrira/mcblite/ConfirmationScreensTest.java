/*
 * Drives the logged-in menu through transfer and payment forms to their PIN confirmation step. It
 * then checks what the confirmation and result screens show after a rotation, after a failed or
 * declined reply, and after pressing Back while a request is still open. The helpers share one
 * SubMenuActivity in the menu field: open() sets it, rotate() returns a new instance that the
 * tests store back, and view(), set() and press() read from it. Balances are compared in paisa on
 * the server before and after each attempt, so a failed or abandoned reply must leave them
 * unchanged.
 */
package com.dalrira.mcblite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.View_QuickPay;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The confirmation (second) screens and the error screen: rotation, unreadable or odd replies, leaving early. */
public class ConfirmationScreensTest extends AppTestBase {

	/**
	 * Mobile numbers of the test users; each test logs in with one of them and that user's PIN.
	 */
	private static final String ALI = "03001234567", SARA = "03211234567", HAMZA = "03451234567";
	/**
	 * Replaced on every rotation, because the old activity is destroyed and a stale reference
	 * would no longer show the live screen.
	 */
	private SubMenuActivity menu;

	/** Rotates the activity: the framework rebuilds it and its fragments from the saved state. */
	private <T extends Activity> T rotate(T activity) {
		// Robolectric's shadow keeps the controller in a private field named "controller", read
		// here by reflection; recreate() then runs the destroy and create path of a configuration
		// change.
		ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
		T again = controller.recreate().get();
		// Lets the rebuilt fragments finish their pending work before the caller reads the screen.
		idle();
		return again;
	}

	/**
	 * Logs in, presses the main-menu button given by tab, waits until the row text appears and
	 * clicks it, leaving menu on that form.
	 */
	private void open(String mobile, String pin, int tab, String row) {
		menu = loggedIn(mobile, pin);
		click(menu, tab);
		waitForText(menu, row);
		clickText(menu, row);
	}

	/** A view in the Transfers tab (other tabs hold views with the same ids). */
	private <T extends View> T view(int id) {
		// Searching inside the Transfers tab container returns that tab's view, not a same-id view
		// from another tab.
		return menu.findViewById(R.id.transferTab).findViewById(id);
	}

	private void set(int id, String text) {
		this.<TextView>view(id).setText(text);
	}

	private void press(int id) {
		view(id).performClick();
		idle();
	}

	private void pinAndSubmit(String pin) {
		type(menu, R.id.txtPin, pin);
		click(menu, R.id.btnsubmit_Credit);
	}

	@Test
	public void loginOtpErrorKeepsTextAndBackWhenRotated() {
		waitForText(register(ALI), "You have successfully registered.");
		Activity auth = follow(logIn(ALI, "1234"));
		// Six letters are not an OTP this user was given, so the error screen appears.
		type(auth, R.id.txtOTP, "ABCDEF");
		click(auth, R.id.btnSubmitOTP);
		waitForText(auth, "Invalid OTP. Please try again.");
		// The error text and its Back row must come back after the activity is rebuilt.
		auth = rotate(auth);
		assertTrue(screen(auth), screen(auth).contains("Unsuccessful\nInvalid OTP. Please try again."));
		clickText(auth, "Back");
		assertTrue(follow(auth) instanceof LoginPageActivity);
	}

	@Test
	public void ibftChecksThePinAndSendsAMillionToThePaisa() {
		// Balance in paisa of the receiving account, taken before any attempt.
		long account = server.accountBalance("00427900123403");
		open(HAMZA, "2468", R.id.button2TransfersButton, "Transfer to Other Bank Account");
		Spinner banks = view(R.id.TOABankList);
		// Picks the bank by its label; if no label matches, the selection stays as it was.
		for (int i = 0; i < banks.getCount(); i++) {
			if (banks.getItemAtPosition(i).toString().equals("Habib Bank Limited")) {
				banks.setSelection(i);
			}
		}
		this.<Spinner>view(R.id.TOAAccountList).setSelection(1);
		set(R.id.txtOtherAccount_TransferToOtherBackAccount, "00427900123403");
		set(R.id.txtAmount_TransferToOtherBackAccount, "1234567.89");
		press(R.id.btnSubmit_TransferToOtherBackAccount);
		waitForText(menu, "Account Title: Imran Ali");

		// An empty PIN is refused on the screen itself, before any request is sent.
		pinAndSubmit("");
		assertTrue(screen(menu), screen(menu).contains(" ! Invalid Mobile Number / wallet PIN entered."));
		// The next IFT reply has status 200 but a plain-text body, so the result screen reports
		// the service as unavailable; the balance check below confirms no money moved.
		server.failNext("IFT", 200, "Service Unavailable");
		pinAndSubmit("2468");
		waitForText(menu, "Sorry we are currently not available");
		assertEquals(account, server.accountBalance("00427900123403"));

		// Back returns to the PIN step of the same confirmation, so the transfer can be sent again
		// without refilling the form.
		clickText(menu, "Back");
		pinAndSubmit("2468");
		waitForText(menu, "Fund Transfer Successful.");
		assertTrue(screen(menu), screen(menu).contains("Amount: Rs. 1,234,567.89\n"));
		// 1234567.89 rupees is 123456789 paisa, and the receiving account grows by exactly that
		// amount with no rounding.
		assertEquals(account + 123456789, server.accountBalance("00427900123403"));
	}

	@Test
	public void billUnreadableReplyAndLeavingEarly() {
		open(SARA, "4321", R.id.button3PaymentsTopUps, "Pay Utility Bills");
		Spinner provider = menu.findViewById(R.id.provider_GovtPaymentInquiry);
		for (int i = 0; i < provider.getCount(); i++) {
			if (provider.getItemAtPosition(i).toString().equals("LESCO")) {
				provider.setSelection(i);
			}
		}
		((Spinner) menu.findViewById(R.id.TOAAccountList)).setSelection(1);
		type(menu, R.id.otherAccount_GovtPaymentInquiry, "04123456789012");
		click(menu, R.id.btnsubmit);
		waitForText(menu, "Due Amount: 3450.00");
		// The same button id first moves from the bill details to the PIN step; pinAndSubmit
		// presses it again to send the payment.
		click(menu, R.id.btnsubmit_Credit);
		server.failNext("UBP", 200, "Service Unavailable");
		pinAndSubmit("4321");
		waitForText(menu, "Sorry we are currently not available");

		clickText(menu, "Back");
		type(menu, R.id.txtPin, "4321");
		// A 500 reply with an empty body is armed; the payment is then sent and Back is pressed
		// before the reply is handled.
		server.failNext("UBP", 500, "");
		leaveInFlight(menu, R.id.btnsubmit_Credit, () -> click(menu, R.id.btnBack_Credit));
		// The due amount of 3450.00 is 345000 paisa, and leaving early must not reduce it.
		assertEquals(345000, server.due("04123456789012"));
	}

	@Test
	public void liteUserConfirmSurvivesRotationAndOddReplies() {
		open(ALI, "1234", R.id.button2TransfersButton, "MCB Lite User");
		this.<Spinner>view(R.id.TOAAccountList).setSelection(1);
		set(R.id.txtAmount_MCBMobileUser, "100");
		set(R.id.txtOtherAccount_MCBMobileUser, SARA);
		set(R.id.txtQuickPay, "Sara");
		press(R.id.btnSubmit_MCBMobileUser);
		waitForText(menu, "Confirm: Payment to Mobile Number " + SARA);
		// The confirmation text must survive the rebuild.
		menu = rotate(menu);
		waitForText(menu, "Confirm: Payment to Mobile Number " + SARA);

		server.failNext("C2C", 200, "Service Unavailable");
		pinAndSubmit("1234");
		waitForText(menu, "Sorry we are currently not avilable");
		clickText(menu, "Back");
		// A well-formed reply with code 0051 that echoes the token saved in preferences; the
		// result screen shows the code under "Unsuccessful".
		server.failNext("C2C", 200, "<?xml version=\"1.0\"?><agApp><code>0051</code><message>Declined</message><tokenNo>"
				+ PersistanceMemory.getSavedPreferences("tokenNo") + "</tokenNo></agApp>");
		pinAndSubmit("1234");
		waitForText(menu, "Unsuccessful\n0051");
		// Sara's MCB Lite balance of 800000 paisa, that is Rs 8,000.00, is untouched by the
		// declined payment.
		assertEquals(800000, server.balance(SARA, "MCB Lite"));

		clickText(menu, "Back");
		pinAndSubmit("1234");
		waitForText(menu, "sent to individual " + SARA + " successfully.");
		((TabHost) menu.findViewById(R.id.tabHost)).getTabWidget().getChildAt(0).performClick();
		idle();
		clickText(menu, "Quick Pay");
		waitForText(menu, "Sara\n" + SARA + "\n");
		type(menu, R.id.txtPinNo_QuickPay, "1234");
		((ListView) menu.findViewById(R.id.lvQuickPay)).getChildAt(0).performLongClick();
		waitForText(menu, "Sara\n\nBeneficiary Sara deleted successfully.");
		menu = rotate(menu); // the Transfers tab is shown again; a tab switch would pop the result
		TextView name = menu.findViewById(R.id.tvBenName);
		assertEquals("Sara\n\nBeneficiary Sara deleted successfully.", name.getText().toString());

		// Puts View_QuickPay straight into the My Account tab and rotates, to check that the
		// rebuilt fragment still shows the beneficiary name it was created with.
		menu.getFragmentManager().beginTransaction().replace(R.id.myAccountTab,
				View_QuickPay.newInstance(new TransactionModel(0, 0, "Sara", SARA, true, true))).commit();
		menu = rotate(menu);
		assertEquals("Sara", ((TextView) menu.findViewById(R.id.tvBenName)).getText().toString());
	}

	@Test
	public void visaCardPaymentWithPaisa() {
		open(SARA, "4321", R.id.button2TransfersButton, "Visa Credit/Pre-paid Card");
		set(R.id.txtVisaNo_Credit, "4111111111111111");
		press(R.id.btnsubmit_Credit);
		// The card number is sent first, and the amount field is filled only once the minimum
		// amount is shown.
		waitForText(menu, "Minimum Amount: Rs 500.00");
		set(R.id.txtAmount, "600.50");
		pinAndSubmit("4321");
		waitForText(menu, "successful.\n\nAmount: 600.50\n");
		// The card starts at 4500000 paisa (Rs 45,000.00), and paying 600.50 takes off 60050.
		assertEquals(4500000 - 60050, server.accountBalance("4111111111111111"));
	}

	@Test
	public void mcbAccountUnreadableReplyAndLeavingEarly() {
		open(ALI, "1234", R.id.button2TransfersButton, "MCB Account");
		this.<Spinner>view(R.id.TOAAccountList).setSelection(1);
		set(R.id.txtOtherAccount_MCBAccount, "1002003004005006");
		set(R.id.txtAmount_MCBAccount, "2500");
		press(R.id.btnSubmit_MCBAccount);
		waitForText(menu, "Account Title : Kamran Traders");
		server.failNext("PEA", 200, "Service Unavailable");
		pinAndSubmit("1234");
		waitForText(menu, "Sorry we are currently not avilable");

		clickText(menu, "Back");
		type(menu, R.id.txtPin, "1234");
		server.failNext("PEA", 500, "");
		leaveInFlight(menu, R.id.btnsubmit_Credit, () -> click(menu, R.id.btnBack_Credit));
		// 500000 * 100L is Rs 500,000 in paisa, computed as a long; the balance must be unchanged
		// after leaving early.
		assertEquals(500000 * 100L, server.accountBalance("1002003004005006"));
	}
}
