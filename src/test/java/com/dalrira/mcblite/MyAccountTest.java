/*
 * Runs each My Account service from the logged-in menu and checks both the screen and the server's
 * books: balance, mini statement, Quick Pay, mobile operator, PIN change and lost card. Helpers
 * switch tabs by index and pick spinner items by label. payBill and payChallan pay on the Payments
 * tab, giving later steps a transaction, a fee and a saved beneficiary to look at. Server amounts
 * are in paisa, and paisa() and cost() convert the rupee strings of its statement to the same
 * unit. Most services also have a test for an unreadable reply followed by leaving while a request
 * is still open.
 */
package com.dalrira.mcblite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import bankserver.BankServer;

/** The My Account tab: balance, mini statement, Quick Pay, mobile operator, PIN change, lost card. */
public class MyAccountTest extends AppTestBase {

	/**
	 * BILL is the mobile number whose bill is paid, and no test logs in with it; the other three
	 * are users who log in.
	 */
	private static final String ALI = "03001234567", SARA = "03211234567", BILL = "03009876543", HAMZA = "03451234567";

	/** Logs in, opens My Account from the main menu and there the row. */
	private SubMenuActivity open(String mobile, String pin, String row) {
		SubMenuActivity menu = loggedIn(mobile, pin);
		click(menu, R.id.button1MyAccount);
		// row() waits for the text before clicking it.
		row(menu, row);
		return menu;
	}

	private void row(Activity menu, String row) {
		waitForText(menu, row);
		clickText(menu, row);
	}

	/**
	 * Selects the first item whose label matches, then idles so that selection listeners run; if
	 * nothing matches, an AssertionError with the screen text is thrown.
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

	/**
	 * Index 0 is My Account and index 2 is Payments, as payBill and payChallan use them.
	 */
	private void tab(Activity menu, int index) {
		((TabHost) menu.findViewById(R.id.tabHost)).getTabWidget().getChildAt(index).performClick();
		idle();
	}

	/** Pays BILL's Mobilink bill on the Payments tab (saving the beneficiary if named), back to My Account. */
	private void payBill(SubMenuActivity menu, String pin, String amount, String name) {
		tab(menu, 2);
		row(menu, "Pay Mobile Bills");
		select(menu, R.id.Provider_PayMobileBill, "Mobilink");
		type(menu, R.id.txtOtherAccount_PayMobileBill, BILL);
		// The name is typed as given; with "Dad" the beneficiary is afterwards found saved on the
		// server.
		type(menu, R.id.txtQuickPay, name);
		submitBill(menu, pin, amount);
		tab(menu, 0);
	}

	private void submitBill(SubMenuActivity menu, String pin, String amount) {
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.txtAmount_PayMobileBill, amount);
		type(menu, R.id.txtPinNo_PayMobileBill, pin);
		click(menu, R.id.btnTPPsubmit);
		// Waits for the success text, so the payment is booked before the caller checks balances.
		waitForText(menu, "Mobilink bill paid for Mobile Number " + BILL + " successfully.");
	}

	/** Pays the Punjab e-Challan 30300300300 (Rs 750, fee 15) on the Payments tab, back to My Account. */
	private void payChallan(SubMenuActivity menu, String pin, String name) {
		tab(menu, 2);
		row(menu, "Government Payments");
		select(menu, R.id.provider_GovtPaymentInquiry, "Punjab e-Challan");
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.otherAccount_GovtPaymentInquiry, "30300300300");
		type(menu, R.id.txtQuickPay, name);
		click(menu, R.id.btnsubmit);
		// The inquiry must return the due amount before the PIN step is opened.
		waitForText(menu, "Due Amount: 750.00");
		// The same button first opens the PIN step; pressed again after the PIN is typed, it sends
		// the payment.
		click(menu, R.id.btnsubmit_Credit);
		type(menu, R.id.txtPin, pin);
		click(menu, R.id.btnsubmit_Credit);
		waitForText(menu, "Bill paid for Consumer Number: 30300300300 successfully.");
		tab(menu, 0);
	}

	/** Amount and fee, in paisa, of the newest row of the stand-in's statement. */
	private long cost(String mobile, String amount) {
		// Index 0 is the newest row: column 2 is the amount, checked against the expected text,
		// and column 3 is the fee. For "750.00" and a fee of "15.00" the method returns 75000 +
		// 1500 = 76500.
		String[] row = server.statement(mobile).get(0);
		assertEquals(amount, row[2]);
		return paisa(row[2]) + paisa(row[3]);
	}

	private static long paisa(String rupees) {
		// Commas are dropped and the decimal point moves two places, so "1,000.00" becomes 100000;
		// longValueExact throws if a fraction of a paisa would remain, as for "1.005".
		return new BigDecimal(rupees.replace(",", "")).movePointRight(2).longValueExact();
	}

	private String balance(SubMenuActivity menu, String pin, String account) {
		select(menu, R.id.TOAAccountList, account);
		type(menu, R.id.txtPinNo_BalanceInquiry, pin);
		click(menu, R.id.btnSubmit_BalanceInquiry);
		waitForText(menu, "Current Balance: ");
		// Returns the whole screen text, so the caller can match the balance lines.
		return screen(menu);
	}

	@Test
	public void balanceInquiryShowsTheBooks() {
		SubMenuActivity menu = open(ALI, "1234", "Balance Inquiry");
		long book = server.balance(ALI, "MCB Lite");
		// 2500000 paisa is Rs 25,000.00; the screen shows Rs 24,500.00 as the available balance.
		assertEquals(2500000, book);
		String shown = balance(menu, "1234", "MCB Lite");
		assertTrue(shown, shown.contains("Current Balance: Rs. 25,000.00\n\nAvailable Balance: Rs. 24,500.00\n\nDate Time: "));
		clickText(menu, "Back");
		row(menu, "Balance Inquiry");
		shown = balance(menu, "1234", "Lite Remit");
		// The Lite Remit line is matched against the server's HRA balance, formatted by
		// BankServer.rupees.
		assertTrue(shown, shown.contains("Current Balance: Rs. " + BankServer.rupees(server.balance(ALI, "HRA")) + "\n"));

		payChallan(menu, "1234", "");
		// The challan amount plus its fee leaves the account, and the next inquiry must show the
		// new balance.
		long after = book - cost(ALI, "750.00");
		assertEquals(after, server.balance(ALI, "MCB Lite"));
		row(menu, "Balance Inquiry");
		shown = balance(menu, "1234", "MCB Lite");
		assertTrue(shown, shown.contains("Current Balance: Rs. " + BankServer.rupees(after) + "\n"));
	}

	@Test
	public void balanceInquiryShowsAMillionToThePaisa() {
		SubMenuActivity menu = open(HAMZA, "2468", "Balance Inquiry");
		String shown = balance(menu, "2468", "MCB Lite");
		// 2,345,678.91 checks that a large balance keeps all its paisa and its grouping commas.
		assertTrue(shown, shown.contains("Current Balance: Rs. 2,345,678.91\n\nAvailable Balance: Rs. 2,345,678.91\n"));
	}

	@Test
	public void balanceInquiryRefusals() {
		SubMenuActivity menu = open(SARA, "4321", "Balance Inquiry");
		// Two digits are refused on the screen without sending a request.
		type(menu, R.id.txtPinNo_BalanceInquiry, "12");
		click(menu, R.id.btnSubmit_BalanceInquiry);
		assertTrue(screen(menu), screen(menu).contains(" ! Invalid Mobile Number / wallet PIN entered."));
		type(menu, R.id.txtPinNo_BalanceInquiry, "4321");
		click(menu, R.id.btnSubmit_BalanceInquiry);
		// With no account chosen, a toast asks for one.
		assertEquals("Please Select Account Type", ShadowToast.getTextOfLatestToast());
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.txtPinNo_BalanceInquiry, "9999");
		click(menu, R.id.btnSubmit_BalanceInquiry);
		waitForText(menu, "Invalid PIN. Please try again.");

		clickText(menu, "Back");
		// Once the session has expired on the server, the next inquiry returns to the login screen
		// with a toast.
		server.expireSession(SARA);
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.txtPinNo_BalanceInquiry, "4321");
		click(menu, R.id.btnSubmit_BalanceInquiry);
		assertTrue(follow(menu) instanceof LoginPageActivity);
		assertEquals("Transaction Token has Expired", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void balanceInquiryUnreadableReplyAndLeavingEarly() {
		SubMenuActivity menu = open(SARA, "4321", "Balance Inquiry");
		server.failNext("BAL", 200, "Service Unavailable");
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.txtPinNo_BalanceInquiry, "4321");
		click(menu, R.id.btnSubmit_BalanceInquiry);
		waitForText(menu, "Sorry we are currently not avilable");

		clickText(menu, "Back");
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.txtPinNo_BalanceInquiry, "4321");
		server.failNext("BAL", 500, "");
		// After the submit, Back is pressed before the failing reply is handled, and the screen
		// must be back on the Balance Inquiry form.
		leaveInFlight(menu, R.id.btnSubmit_BalanceInquiry, () -> click(menu, R.id.btnBack_BalanceInquiry));
		assertTrue(screen(menu), screen(menu).contains("Balance Inquiry"));
	}

	private void statement(SubMenuActivity menu) {
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.txtPinNo_MiniStatement, "4321");
		click(menu, R.id.btnSubmit_MiniStatement);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void miniStatementListsThePayment() {
		SubMenuActivity menu = open(SARA, "4321", "Mini-Statement");
		statement(menu);
		// A fresh user has no statement rows until the bill below is paid.
		waitForText(menu, "Data does not exist");

		payBill(menu, "4321", "1000", "");
		row(menu, "Mini-Statement");
		statement(menu);
		String[] row = server.statement(SARA).get(0);
		// The screen lists transaction, amount, date and fee, so columns 1, 0 and 3 of the
		// server's row appear in that order, with the amount formatted as "Rs 1,000.00".
		waitForText(menu, "Transaction\nAmount\nDate\nFee\n" + row[1] + "\nRs 1,000.00\n" + row[0] + "\n" + row[3] + "\n");
		TableLayout table = menu.findViewById(R.id.ministatTable);
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow cells = (TableRow) table.getChildAt(r);
			for (int c = 0; c < cells.getChildCount(); c++) {
				View cell = cells.getChildAt(c);
				// Each cell must have a width and end inside the table, so no column is pushed off
				// the screen.
				assertTrue("cell " + r + "," + c + " on screen", cell.getWidth() > 0 && cell.getRight() <= table.getWidth());
			}
		}
	}

	@Test
	public void miniStatementLeavingEarly() {
		SubMenuActivity menu = open(SARA, "4321", "Mini-Statement");
		select(menu, R.id.TOAAccountList, "MCB Lite");
		type(menu, R.id.txtPinNo_MiniStatement, "4321");
		server.failNext("MIN", 500, "");
		leaveInFlight(menu, R.id.btnSubmit_MiniStatement, () -> click(menu, R.id.btnBack_MiniStatement));
		assertTrue(screen(menu), screen(menu).contains("Mini-Statement"));
	}

	@Test
	public void quickPayPaysAndDeletesASavedBeneficiary() {
		SubMenuActivity menu = loggedIn(SARA, "4321");
		click(menu, R.id.button1MyAccount);
		payBill(menu, "4321", "1000", "Dad");
		assertTrue(server.hasBeneficiary(SARA, "Dad"));
		long before = server.balance(SARA, "MCB Lite"), due = server.due(BILL);

		row(menu, "Quick Pay");
		waitForText(menu, "Dad\n" + BILL + "\n");
		ListView list = menu.findViewById(R.id.lvQuickPay);
		// Clicking the first saved beneficiary opens Pay Mobile Bills with its number filled in
		// and the field disabled.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		TextView number = menu.findViewById(R.id.txtOtherAccount_PayMobileBill);
		assertEquals(BILL, number.getText().toString());
		assertFalse(number.isEnabled());
		submitBill(menu, "4321", "400");
		assertEquals(before - cost(SARA, "400.00"), server.balance(SARA, "MCB Lite"));
		// 400 rupees takes 40000 paisa off the bill due.
		assertEquals(due - 40000, server.due(BILL));

		clickText(menu, "Back");
		row(menu, "Quick Pay");
		waitForText(menu, "Dad\n" + BILL + "\n");
		type(menu, R.id.txtPinNo_QuickPay, "4321");
		((ListView) menu.findViewById(R.id.lvQuickPay)).getChildAt(0).performLongClick();
		waitForText(menu, "Beneficiary Dad deleted successfully.");
		assertFalse(server.hasBeneficiary(SARA, "Dad"));
	}

	@Test
	public void quickPayOpensAGovernmentPayeeOnItsForm() {
		SubMenuActivity menu = loggedIn(SARA, "4321");
		click(menu, R.id.button1MyAccount);
		payChallan(menu, "4321", "Challan");

		row(menu, "Quick Pay");
		waitForText(menu, "Challan\n30300300300\n");
		ListView list = menu.findViewById(R.id.lvQuickPay);
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		Spinner provider = menu.findViewById(R.id.provider_GovtPaymentInquiry);
		// A government payee opens the government payment form with its provider selected and its
		// number filled in.
		assertEquals("Punjab e-Challan", String.valueOf(provider.getSelectedItem()));
		assertEquals("30300300300", ((TextView) menu.findViewById(R.id.otherAccount_GovtPaymentInquiry)).getText().toString());
	}

	private void operator(SubMenuActivity menu, String company) {
		select(menu, R.id.TelcoList, company);
		select(menu, R.id.CompanyType, "Postpaid");
		type(menu, R.id.txtPinNo_OwnAccount, "4321");
		click(menu, R.id.btnSubmit_UpdateOperat);
	}

	@Test
	public void updateMobileOperator() {
		SubMenuActivity menu = open(SARA, "4321", "Update Mobile Operator");
		operator(menu, "Zong");
		waitForText(menu, "MNO UPDATED SUCCESSFULLY");
		assertEquals("Zong", server.operator(SARA));
		clickText(menu, "Back");
		row(menu, "Update Mobile Operator");
		operator(menu, "Zong");
		// Choosing the operator already on record is refused.
		waitForText(menu, "New and old MNO are same.");
	}

	@Test
	public void updateMobileOperatorUnreadableReplyAndLeavingEarly() {
		SubMenuActivity menu = open(SARA, "4321", "Update Mobile Operator");
		server.failNext("UPDATEMNO", 200, "Service Unavailable");
		operator(menu, "Zong");
		waitForText(menu, "Sorry we are currently not available");

		clickText(menu, "Back");
		select(menu, R.id.TelcoList, "Zong");
		select(menu, R.id.CompanyType, "Postpaid");
		type(menu, R.id.txtPinNo_OwnAccount, "4321");
		server.failNext("UPDATEMNO", 500, "");
		leaveInFlight(menu, R.id.btnSubmit_UpdateOperat, () -> click(menu, R.id.btnBack_UpdateOperat));
		assertTrue(screen(menu), screen(menu).contains("Update Mobile Operator"));
	}

	private void changePin(SubMenuActivity menu, String old, String pin) {
		typePins(menu, old, pin);
		click(menu, R.id.btnSubmit_ChangePin);
	}

	private void typePins(SubMenuActivity menu, String old, String pin) {
		type(menu, R.id.txtOldPinNo_ChangePin, old);
		type(menu, R.id.txtNewPinNo_ChangePin, pin);
		type(menu, R.id.txtConformPinNo_ChangePin, pin);
	}

	@Test
	public void changePinThenLoginTakesOnlyTheNewPin() {
		SubMenuActivity menu = open(SARA, "4321", "Change Mobile PIN");
		// A wrong old PIN gets the invalid PIN reply.
		changePin(menu, "1111", "5678");
		waitForText(menu, "Invalid PIN. Please try again.");
		clickText(menu, "Back");
		changePin(menu, "4321", "5678");
		waitForText(menu, "Mobile PIN changed. Please click on Main Menu to proceed.\n\nRef: ");
		// (?s) lets .* cross line breaks, and the reference after "Ref: " must be all digits.
		assertTrue(screen(menu), screen(menu).matches("(?s).*Ref: \\d+\n.*"));
		assertEquals("5678", server.pin(SARA));

		// After the change, the old PIN no longer logs in and the new one does.
		waitForText(logIn(SARA, "4321"), "Invalid PIN. Please try again.");
		assertTrue(follow(logIn(SARA, "5678")) instanceof SubMenuActivity);
	}

	@Test
	public void changePinUnreadableReplyAndLeavingEarly() {
		SubMenuActivity menu = open(SARA, "4321", "Change Mobile PIN");
		server.failNext("cPin", 200, "Service Unavailable");
		changePin(menu, "4321", "5678");
		waitForText(menu, "Sorry we are currently not available");

		clickText(menu, "Back");
		typePins(menu, "4321", "5678");
		server.failNext("cPin", 500, "");
		leaveInFlight(menu, R.id.btnSubmit_ChangePin, () -> click(menu, R.id.btnBack_ChangePin));
		assertTrue(screen(menu), screen(menu).contains("Change Mobile PIN"));
	}

	@Test
	public void reportLostCard() {
		SubMenuActivity menu = open(SARA, "4321", "Report Lost Card");
		type(menu, R.id.txtPinNo_ReportLostCard, "4321");
		click(menu, R.id.btnSubmit_ReportLostCard);
		waitForText(menu, "Your Card has been reported as lost.\n\nTxn Ref: ");
		// The server now records Sara's card as lost.
		assertTrue(server.cardReportedLost(SARA));
	}

	@Test
	public void reportLostCardUnreadableReplyAndLeavingEarly() {
		SubMenuActivity menu = open(SARA, "4321", "Report Lost Card");
		server.failNext("rLostCard", 200, "Service Unavailable");
		type(menu, R.id.txtPinNo_ReportLostCard, "4321");
		click(menu, R.id.btnSubmit_ReportLostCard);
		waitForText(menu, "Sorry we are currently not avilable");

		clickText(menu, "Back");
		type(menu, R.id.txtPinNo_ReportLostCard, "4321");
		server.failNext("rLostCard", 500, "");
		leaveInFlight(menu, R.id.btnSubmit_ReportLostCard, () -> click(menu, R.id.btnBack_ReportLostCard));
		assertTrue(screen(menu), screen(menu).contains("Report Lost Card"));
	}
}
