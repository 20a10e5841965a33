/*
 * Drives the Payments tab end to end. Each test logs in through the app, opens one Payments row,
 * fills its form by view id, submits, and then checks both the screen text and the balances or
 * dues the bank server reports. Server amounts are counted in hundredths of a rupee, so Rs. 250
 * shows as a drop of 25000. The helpers act on whatever screen the single SubMenuActivity returned
 * by open is showing, so they must be called in the order a user would tap. Several tests queue a
 * failure with failNext before a submit, to cover an unreadable reply and a reply that arrives
 * after the user has gone back.
 */
package com.dalrira.mcblite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import org.junit.Test;

import bankserver.BankServer;

/** The Payments tab: top-up, mobile bill, utility bill, government payment, donation. */
public class PaymentsTest extends AppTestBase {

	/**
	 * Mobile numbers of the two logins used here; SARA signs in with PIN 4321 and HAMZA with 2468.
	 */
	private static final String SARA = "03211234567", HAMZA = "03451234567";

	/** Logs in as Sara (no OTP) and opens the Payments row. */
	private SubMenuActivity open(String row) {
		return open(SARA, "4321", row);
	}

	/**
	 * Waits for the row's label before clicking it, so the click is never tried before the row
	 * list is on screen; the same activity then hosts the row's form.
	 */
	private SubMenuActivity open(String mobile, String pin, String row) {
		SubMenuActivity menu = loggedIn(mobile, pin);
		click(menu, R.id.button3PaymentsTopUps);
		waitForText(menu, row);
		clickText(menu, row);
		return menu;
	}

	/**
	 * Compares each adapter item's toString text with the wanted label and selects the first exact
	 * match. idle lets the selection listener run before the next field is filled. An absent item
	 * fails the test and shows the whole screen, instead of quietly leaving the default selected.
	 */
	private void select(Activity activity, int id, String item) {
		Spinner spinner = activity.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError(item + " not offered in " + screen(activity));
	}

	@Test
	public void buyTopUp() {
		// Rs. 250 bought must lower this figure by exactly 25000 hundredths.
		long before = server.balance(SARA, "MCB Lite");
		SubMenuActivity menu = open("Buy Top-Ups");
		select(menu, R.id.spinner1ProviderAttp, "Ufone");
		select(menu, R.id.spinner2AmountAttp, "250");
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.TxtPIN_Air_Time_Purchase, "4321");
		type(menu, R.id.TxtOtherAccount_Air_Time_Purchase, "05001234567");
		click(menu, R.id.btnTATsubmit);
		// A badly formed number is refused on the form itself, so the message is checked straight
		// after the click, with no wait.
		assertTrue(screen(menu), screen(menu).contains("05001234567 ! Please provide a valid Mobile Number."));

		// Only the number is corrected; the provider and amount kept from the first try still
		// appear in the success reply.
		type(menu, R.id.TxtOtherAccount_Air_Time_Purchase, "03451234567");
		click(menu, R.id.btnTATsubmit);
		waitForText(menu, "Ufone Top-Up bought for Mobile Number 03451234567 successfully.");
		assertEquals(before - 25000, server.balance(SARA, "MCB Lite"));
		assertTrue(screen(menu), screen(menu).contains("Transaction Amount: Rs.250.00"));
	}

	/** Fills the top-up form for Ufone 03451234567. */
	private void fillTopUp(SubMenuActivity menu) {
		select(menu, R.id.spinner1ProviderAttp, "Ufone");
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.TxtPIN_Air_Time_Purchase, "4321");
		type(menu, R.id.TxtOtherAccount_Air_Time_Purchase, "03451234567");
	}

	@Test
	public void topUpUnreadableReplyAndLeavingEarly() {
		SubMenuActivity menu = open("Buy Top-Ups");
		fillTopUp(menu);
		// The next ATO request gets status 200 with a body that is not a reply, which the form
		// must report as the service being unavailable.
		server.failNext("ATO", 200, "Service Unavailable");
		click(menu, R.id.btnTATsubmit);
		waitForText(menu, "Sorry we are currently not avilable");

		// Back leaves the error screen, and the form is filled again before the second try.
		clickText(menu, "Back");
		fillTopUp(menu);
		server.failNext("ATO", 500, "");
		// A 500 is queued, and leaveInFlight presses the form's back button while that request is
		// pending; the tab must still show the Buy Top-Ups screen afterwards.
		leaveInFlight(menu, R.id.btnTATsubmit, () -> click(menu, R.id.button1goBack));
		assertTrue(screen(menu), screen(menu).contains("Buy Top-Ups"));
	}

	@Test
	public void payMobileBill() {
		long before = server.balance(SARA, "MCB Lite");
		SubMenuActivity menu = open("Pay Mobile Bills");
		select(menu, R.id.Provider_PayMobileBill, "Mobilink");
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.txtOtherAccount_PayMobileBill, "03009876543");
		type(menu, R.id.txtAmount_PayMobileBill, "2400");
		type(menu, R.id.txtPinNo_PayMobileBill, "4321");
		click(menu, R.id.btnTPPsubmit);
		waitForText(menu, "Mobilink bill paid for Mobile Number 03009876543 successfully.");
		assertTrue(screen(menu), screen(menu).contains("Transaction Amount: Rs. 2,400.00"));
		// Rs. 2,400 is 240000 hundredths, and the number's due must then be zero, so the full bill
		// was settled.
		assertEquals(before - 240000, server.balance(SARA, "MCB Lite"));
		assertEquals(0, server.due("03009876543"));
	}

	/** Fills the bill form and sends the inquiry (UBI). */
	private void inquire(SubMenuActivity menu, String company, String consumer) {
		select(menu, R.id.provider_GovtPaymentInquiry, company);
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.otherAccount_GovtPaymentInquiry, consumer);
		// btnsubmit sends the inquiry; a field error shows at once, while a server reply has to be
		// awaited.
		click(menu, R.id.btnsubmit);
	}

	/** On the second screen: "Pay Now", the PIN, Submit (UBP). */
	private void confirm(SubMenuActivity menu, String pin) {
		// btnsubmit_Credit is clicked twice because the same button first reveals the PIN field
		// and then submits it.
		click(menu, R.id.btnsubmit_Credit);
		type(menu, R.id.txtPin, pin);
		click(menu, R.id.btnsubmit_Credit);
	}

	@Test
	public void payUtilityBill() {
		long before = server.balance(SARA, "MCB Lite");
		SubMenuActivity menu = open("Pay Utility Bills");
		inquire(menu, "LESCO", "04123456789012");
		// The inquiry must reach the second screen and show the due before confirm is called.
		waitForText(menu, "Due Amount: 3450.00");
		confirm(menu, "4321");
		waitForText(menu, "LESCO Bill paid for Consumer Number: 04123456789012 successfully.");
		assertTrue(screen(menu), screen(menu).contains("Pay Utility Bills"));
		assertEquals(0, server.due("04123456789012"));
		// The account loses the bill, 345000, plus a further 1500, so a fee of Rs. 15.00 is
		// charged on top.
		assertEquals(before - 345000 - 1500, server.balance(SARA, "MCB Lite"));
	}

	@Test
	public void payGovernmentBill() {
		long before = server.balance(SARA, "MCB Lite");
		SubMenuActivity menu = open("Government Payments");
		// Checks the keyboard type the form chose for the consumer field, before anything is
		// typed.
		EditText consumer = menu.findViewById(R.id.otherAccount_GovtPaymentInquiry);
		assertEquals(InputType.TYPE_CLASS_NUMBER, consumer.getInputType()); // the login's ANSEnable is "false"
		inquire(menu, "Punjab e-Challan", "30300300300");
		waitForText(menu, "Due Amount: 750.00");
		confirm(menu, "4321");
		waitForText(menu, "PITB Bill paid for Consumer Number: 30300300300 successfully.");
		assertTrue(screen(menu), screen(menu).contains("Govt. Payments"));
		assertEquals(0, server.due("30300300300"));
		// The 750.00 bill is 75000 hundredths, again with the 1500 fee on top.
		assertEquals(before - 75000 - 1500, server.balance(SARA, "MCB Lite"));
	}

	@Test
	public void governmentBillUnreadableReplyAndLeavingEarly() {
		SubMenuActivity menu = open("Government Payments");
		// This failure hits the inquiry itself, so the PIN screen is never reached.
		server.failNext("UBI", 200, "Service Unavailable");
		inquire(menu, "Punjab e-Challan", "30300300300");
		waitForText(menu, "Sorry we are currently not available");

		clickText(menu, "Back");
		server.failNext("UBI", 500, "");
		// A 500 inquiry is left pending while back is pressed; the Government Payments screen must
		// remain.
		leaveInFlight(menu, R.id.btnsubmit, () -> click(menu, R.id.btnBack));
		assertTrue(screen(menu), screen(menu).contains("Government Payments"));
	}

	@Test
	public void makeDonation() {
		long before = server.balance(SARA, "MCB Lite");
		SubMenuActivity menu = open("Donations");
		select(menu, R.id.Provider_donations, "Edhi Foundation");
		type(menu, R.id.txtAmount_donations, "500");
		type(menu, R.id.txtPinNo_donations, "4321");
		click(menu, R.id.btnSubmit_donations);
		waitForText(menu, "Thank you for your donation to Edhi Foundation.");
		long after = server.balance(SARA, "MCB Lite");
		// Rs. 500 is 50000 hundredths, and the receipt below shows a fee of zero.
		assertEquals(before - 50000, after);
		assertTrue(screen(menu), screen(menu).contains("Transaction Amount: Rs. 500.00\nFee: Rs. 0.00\nTransaction ID: "));
		// BankServer.rupees formats the server's balance as the receipt does, so the shown
		// available balance must match the server exactly.
		assertTrue(screen(menu), screen(menu).contains("Available Balance: Rs. " + BankServer.rupees(after)));
	}

	/**
	 * Fills the form without submitting, so a failure can be queued between the filling and the
	 * click.
	 */
	private void donate(SubMenuActivity menu, String amount) {
		select(menu, R.id.Provider_donations, "Edhi Foundation");
		type(menu, R.id.txtAmount_donations, amount);
		type(menu, R.id.txtPinNo_donations, "2468");
	}

	@Test
	public void donationToThePaisaUnreadableReplyAndLeavingEarly() {
		long before = server.balance(HAMZA, "MCB Lite");
		SubMenuActivity menu = open(HAMZA, "2468", "Donations");
		donate(menu, "1234567.89");
		click(menu, R.id.btnSubmit_donations);
		// The trailing newline makes sure no more digits follow the shown amount.
		waitForText(menu, "Transaction Amount: Rs. 1,234,567.89\n");
		// The full amount reaches the server to the paisa: 1234567.89 rupees is 123456789
		// hundredths.
		assertEquals(before - 123456789, server.balance(HAMZA, "MCB Lite"));

		// Back leaves the receipt, and the row is picked again for a fresh form.
		clickText(menu, "Back");
		clickText(menu, "Donations");
		donate(menu, "500");
		server.failNext("DON", 200, "Service Unavailable");
		click(menu, R.id.btnSubmit_donations);
		waitForText(menu, "Sorry we are currently not avilable");

		// From the error, Back returns to the form, which is filled once more.
		clickText(menu, "Back");
		donate(menu, "500");
		server.failNext("DON", 500, "");
		leaveInFlight(menu, R.id.btnSubmit_donations, () -> click(menu, R.id.btnBack_donations));
		assertTrue(screen(menu), screen(menu).contains("Donations"));
		// Neither the unreadable nor the abandoned donation moved money; only the first one shows
		// in the balance.
		assertEquals(before - 123456789, server.balance(HAMZA, "MCB Lite"));
	}

	@Test
	public void billErrors() {
		long before = server.balance(SARA, "MCB Lite");
		SubMenuActivity menu = open("Pay Utility Bills");
		// Letters in the consumer number are refused on the form, without a wait.
		inquire(menu, "LESCO", "12AB");
		assertTrue(screen(menu), screen(menu).contains("12AB ! Please provide a valid Consumer Number."));
		// A well-formed number the server does not know produces the server's message, so this one
		// is awaited.
		inquire(menu, "LESCO", "99999999");
		waitForText(menu, "Consumer number 99999999 not found.");
		clickText(menu, "Back");

		inquire(menu, "SNGPL", "11223344556");
		waitForText(menu, "Due Amount: 1200.00");
		// A two-digit PIN is refused on the form; the well-formed but wrong 9999 then goes to the
		// server.
		confirm(menu, "12");
		assertTrue(screen(menu), screen(menu).contains(" ! Invalid Mobile Number / wallet PIN entered."));
		type(menu, R.id.txtPin, "9999");
		click(menu, R.id.btnsubmit_Credit);
		waitForText(menu, "Invalid PIN. Please try again.");
		// Both refusals leave the Rs. 1,200.00 due, 120000, and the balance untouched.
		assertEquals(120000, server.due("11223344556"));
		assertEquals(before, server.balance(SARA, "MCB Lite"));
	}

	/** Fills the mobile bill form and submits it. */
	private void payMobileBill(SubMenuActivity menu, String number, String amount) {
		payMobileBill(menu, number, amount, "4321");
	}

	/**
	 * Always picks the same provider and account type; the PIN argument lets HAMZA's login use
	 * this form too.
	 */
	private void payMobileBill(SubMenuActivity menu, String number, String amount, String pin) {
		select(menu, R.id.Provider_PayMobileBill, "Ufone");
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.txtOtherAccount_PayMobileBill, number);
		type(menu, R.id.txtAmount_PayMobileBill, amount);
		type(menu, R.id.txtPinNo_PayMobileBill, pin);
		click(menu, R.id.btnTPPsubmit);
	}

	@Test
	public void mobileBillErrors() {
		long before = server.balance(SARA, "MCB Lite");
		SubMenuActivity menu = open("Pay Mobile Bills");
		payMobileBill(menu, "03331234567", "12.5");
		// 12.5 is refused by the form's amount check, shown without a wait.
		assertTrue(screen(menu), screen(menu).contains("12.5 ! Please provide a valid Amount."));
		payMobileBill(menu, "03451234567", "100");
		// A well-formed number with no bill for this provider gets the server's refusal.
		waitForText(menu, "No Ufone bill found for mobile number 03451234567.");
		clickText(menu, "Back");

		// The property is restored right after the failure is seen, so the later steps reach the
		// server's real path again.
		System.setProperty("mcblite.server.url", server.url().replace("AgMainServlet", "none")); // 404
		payMobileBill(menu, "03331234567", "100");
		waitForText(menu, "Host not responding.");
		System.setProperty("mcblite.server.url", server.url());
		clickText(menu, "Back");

		// With the session expired on the server, the next submit must lead to the login page.
		server.expireSession(SARA);
		payMobileBill(menu, "03331234567", "100");
		assertTrue(follow(menu) instanceof LoginPageActivity);
		assertEquals(before, server.balance(SARA, "MCB Lite"));
		// No attempt in this test paid: the balance is unchanged and the bill still stands at
		// 185000.
		assertEquals(185000, server.due("03331234567"));
	}

	@Test
	public void mobileBillToThePaisaUnreadableReplyAndLeavingEarly() {
		long before = server.balance(HAMZA, "MCB Lite");
		SubMenuActivity menu = open(HAMZA, "2468", "Pay Mobile Bills");
		payMobileBill(menu, "03331234567", "1234567.89", "2468");
		waitForText(menu, "Transaction Amount: Rs. 1,234,567.89\n");
		assertEquals(before - 123456789, server.balance(HAMZA, "MCB Lite"));

		clickText(menu, "Back");
		clickText(menu, "Pay Mobile Bills");
		// Mobile bills are failed through the ATO message type, the same one used for top-ups.
		server.failNext("ATO", 200, "Service Unavailable");
		payMobileBill(menu, "03331234567", "100", "2468");
		waitForText(menu, "Sorry we are currently not avilable");

		clickText(menu, "Back");
		// Only the PIN is typed again before resubmitting from the form Back returned to.
		type(menu, R.id.txtPinNo_PayMobileBill, "2468");
		server.failNext("ATO", 500, "");
		leaveInFlight(menu, R.id.btnTPPsubmit, () -> click(menu, R.id.btnBack));
		assertTrue(screen(menu), screen(menu).contains("Pay Mobile Bills"));
		// The failed and abandoned payments left only the first payment's 123456789 deducted.
		assertEquals(before - 123456789, server.balance(HAMZA, "MCB Lite"));
	}
}
