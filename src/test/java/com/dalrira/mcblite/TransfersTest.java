/*
 * Runs each Transfers tab flow from a real login. open signs in and picks a row, the form is
 * filled through view, set and press, and the receipt text and server balances are checked
 * afterwards. The menu field holds the activity from the last open and each helper reads it, so
 * open must come first in every test. Server balances are in hundredths of a rupee; ALI has
 * 2500000 and SARA 800000 before any transfer, as the refusal tests assert. Most flows go form,
 * confirmation with the account title, PIN, receipt, and tests step back through those screens
 * with the back buttons in reverse order.
 */
package com.dalrira.mcblite;

import static bankserver.BankServer.rupees;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrira.Utilities.Session;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;
import com.google.gson.Gson;
import com.sellanex.agmiddleware.dto.response.Providers;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Transfers tab: each transfer from a real login against the bank server stand-in, and its error paths. */
public class TransfersTest extends AppTestBase {

	private static final String ALI = "03001234567", SARA = "03211234567", HAMZA = "03451234567";
	private static final long HELD = 50000; // Ali's 500.00 held, counted in the book balance but not available
	/**
	 * Set by open; view looks only inside this activity's Transfers tab.
	 */
	private SubMenuActivity menu;

	@Test
	public void payMcbLiteUser() {
		long before = balance(ALI);
		confirmLiteUser(SARA, "1000");
		assertTrue(screen(menu), screen(menu).contains("Account Title : Sara Ahmed"));
		pin(R.id.btnsubmit_Credit);
		waitForText(menu, "Rs 1,000.00 sent to individual " + SARA + " successfully.");
		// Rs. 1,000 plus the Rs. 10 fee leave ALI: 100000 + 1000 = 101000 hundredths.
		assertEquals(before - 101000, balance(ALI));
		// SARA receives the amount without the fee: 800000 + 100000.
		assertEquals(900000, balance(SARA));
		// The receipt's available balance leaves out the held 50000.
		assertShows("MCB Lite User", "Fee: 10.00", "Available Balance: " + rupees(balance(ALI) - HELD));
		// id fails the test unless a numeric transaction ID follows the label.
		id("Transaction ID: ");
	}

	@Test
	public void transferToMcbAccount() {
		// The target account is read first, so only the difference is checked.
		long before = balance(ALI), account = server.accountBalance("1002003004005006");
		open("MCB Account");
		account(1);
		set(R.id.txtOtherAccount_MCBAccount, "1002003004005006");
		set(R.id.txtAmount_MCBAccount, "2500");
		press(R.id.btnSubmit_MCBAccount);
		waitForText(menu, "Account Title : Kamran Traders");
		pin(R.id.btnsubmit_Credit);
		waitForText(menu, "Transaction under process.");
		// The SMS sent to ALI must cite the same transaction ID the screen shows.
		assertTrue(server.lastSms(ALI).contains("Transaction ID " + id("Transaction ID: ") + "."));
		assertEquals(before - 250000, balance(ALI));
		assertEquals(account + 250000, server.accountBalance("1002003004005006"));
	}

	@Test
	public void transferToOtherBank() {
		long before = balance(ALI), account = server.accountBalance("00427900123403");
		open("Transfer to Other Bank Account");
		Spinner banks = view(R.id.TOABankList);
		// Selects the bank by its shown name; with no match the spinner keeps its default and the
		// title check below fails.
		for (int i = 0; i < banks.getCount(); i++) {
			if (banks.getItemAtPosition(i).toString().equals("Habib Bank Limited")) {
				banks.setSelection(i);
			}
		}
		account(1);
		set(R.id.txtOtherAccount_TransferToOtherBackAccount, "00427900123403");
		set(R.id.txtAmount_TransferToOtherBackAccount, "1000");
		press(R.id.btnSubmit_TransferToOtherBackAccount);
		waitForText(menu, "Account Title: Imran Ali");
		pin(R.id.btnsubmit_Credit);
		waitForText(menu, "Fund Transfer Successful.");
		// Rs. 1,000 plus a Rs. 25 fee leave ALI, 102500, while the other account gains only
		// 100000.
		assertEquals(before - 102500, balance(ALI));
		assertEquals(account + 100000, server.accountBalance("00427900123403"));
		assertShows("Bank Name: Habib Bank Limited", "Beneficiary Account Number: 00427900123403",
				"Beneficiary Account Title: Imran Ali", "Fee: Rs. 25.00", rupees(balance(ALI) - HELD));
		id("Txn Ref: ");
	}

	@Test
	public void sendToLinkedAccount() {
		long before = balance(ALI), linked = server.accountBalance("1234567890123456");
		open("Send to My MCB Linked Account");
		set(R.id.txtAmount_LinkedAccount, "2000");
		set(R.id.txtPinNo_LinkedAccount, "1234");
		// This form takes the PIN itself and goes straight to the receipt, with no confirmation
		// screen.
		press(R.id.btnsubmit_LinkedAccount);
		waitForText(menu, "Transaction under process.");
		assertTrue(server.lastSms(ALI).contains("Transaction ID " + id("Transaction ID: ") + "."));
		assertEquals(before - 200000, balance(ALI));
		assertEquals(linked + 200000, server.accountBalance("1234567890123456"));
	}

	@Test
	public void loadFromLinkedAccount() {
		long before = balance(ALI), linked = server.accountBalance("1234567890123456");
		open("Load From My Linked Account");
		set(R.id.txtAmount_LoadFromLinkedAccount, "3000");
		set(R.id.txtPinNo_LoadFromLinkedAccount, "1234");
		press(R.id.btnSubmit_LoadFromLinkedAccount);
		waitForText(menu, "Transaction under process.");
		assertShows("Load From My Linked Account");
		assertTrue(server.lastSms(ALI).contains("Transaction ID " + id("Transaction ID: ") + "."));
		// Money moves the other way here: ALI gains 300000 and the linked account loses it.
		assertEquals(before + 300000, balance(ALI));
		assertEquals(linked - 300000, server.accountBalance("1234567890123456"));
	}

	@Test
	public void ownAccountTransferMovesLiteRemitToMcbLite() {
		// The source is ALI's HRA account, read separately from the Lite balance.
		long lite = balance(ALI), hra = server.balance(ALI, "HRA");
		open("Own Account Transfer");
		set(R.id.txtAmount_MCBMobileUser, "4000");
		set(R.id.txtPinNo_OwnAccount, "1234");
		press(R.id.btnSubmit_MCBMobileUser);
		waitForText(menu, "Rs 4,000.00 sent to individual " + ALI + " successfully.");
		assertEquals(lite + 400000, balance(ALI));
		assertEquals(hra - 400000, server.balance(ALI, "HRA"));
		// The receipt's available balance is that of HRA after the debit, not of the account that
		// received the money.
		assertShows("Own Account Transfer", "Fee: 0.00", "Available Balance: " + rupees(hra - 400000));
		id("Transaction ID: ");
	}

	@Test
	public void payMcbMobileUser() {
		long before = balance(ALI), other = server.accountBalance("03015556667");
		open("MCB Mobile User");
		set(R.id.txtAmount_MCBMobileUser, "1500");
		set(R.id.txtOtherAccount_MCBMobileUser, "03015556667");
		set(R.id.txtConformOtherAccount_MCBMobileUser, "03015556667");
		press(R.id.btnSubmit_MCBMobileUser);
		// The number is entered twice on the form before this confirmation appears.
		waitForText(menu, "Confirm: Payment to Mobile Number 03015556667");
		pin(R.id.btnsubmit_Credit);
		waitForText(menu, "Rs 1,500.00 successfully paid\nto 03015556667");
		id("Txn Ref: ");
		assertEquals(before - 150000, balance(ALI));
		assertEquals(other + 150000, server.accountBalance("03015556667"));
	}

	@Test
	public void payVisaCard() {
		// For the card the server keeps the outstanding amount, so a payment lowers it.
		long before = balance(ALI), outstanding = server.accountBalance("4111111111111111");
		openCard();
		set(R.id.txtAmount, "1500");
		pin(R.id.btnsubmit_Credit);
		waitForText(menu, "Payment of Sample Bank VISA Credit or Pre-Paid Card\nfor 4111111111111111 successful.");
		assertShows("Amount: 1,500.00");
		id("Txn Ref: ");
		assertEquals(before - 150000, balance(ALI));
		assertEquals(outstanding - 150000, server.accountBalance("4111111111111111"));
	}

	@Test
	public void liteUserFieldErrorsAndBankRefusals() {
		open("MCB Lite User");
		account(1);
		set(R.id.txtAmount_MCBMobileUser, "0");
		set(R.id.txtOtherAccount_MCBMobileUser, "0321");
		press(R.id.btnSubmit_MCBMobileUser);
		// An amount of 0 and a four-digit number both fail on the form, and both messages show
		// together.
		assertShows(" ! Please provide a valid Amount.", " ! Please provide a valid Account Number/Mobile Number.");

		set(R.id.txtAmount_MCBMobileUser, "100");
		set(R.id.txtOtherAccount_MCBMobileUser, "03459876543");
		press(R.id.btnSubmit_MCBMobileUser);
		waitForText(menu, "Mobile number 03459876543 is not registered with MCB Lite.");

		press(R.id.btnBack);
		account(1);
		set(R.id.txtAmount_MCBMobileUser, "30000");
		set(R.id.txtOtherAccount_MCBMobileUser, SARA);
		press(R.id.btnSubmit_MCBMobileUser);
		// Rs. 30,000 is 3000000 hundredths against ALI's 2500000, so the server refuses and
		// neither balance moves.
		waitForText(menu, "Insufficient balance.");
		assertEquals(2500000, balance(ALI));
		assertEquals(800000, balance(SARA));
	}

	@Test
	public void cardAmountOutsideMinimumAndMaximum() {
		openCard();
		// 400 is below the Rs. 500 minimum and 45001 above the Rs. 45,000 maximum the card screen
		// shows; both fail the field check.
		for (String amount : new String[] {"400", "45001"}) {
			set(R.id.txtAmount, amount);
			pin(R.id.btnsubmit_Credit);
			assertShows(" ! Please provide a valid Amount");
		}
		// The card's outstanding 4500000 is untouched by the refused amounts.
		assertEquals(4500000, server.accountBalance("4111111111111111"));
	}

	@Test
	public void hostNotRespondingShowsInTransfersTab() {
		confirmLiteUser(SARA, "100");
		// Stopping the server between confirmation and PIN makes that request fail to connect.
		server.stop();
		pin(R.id.btnsubmit_Credit);
		waitForText(menu, "Host not responding.");

		// The three back presses leave the error, the confirmation and the form, in that order, to
		// reach the row list.
		press(R.id.btnBack);
		press(R.id.btnBack_Credit);
		press(R.id.btnBack_MCBMobileUser);
		// A second flow shows the same error on a form that submits without a confirmation screen.
		clickText(menu, "Own Account Transfer");
		set(R.id.txtAmount_MCBMobileUser, "100");
		set(R.id.txtPinNo_OwnAccount, "1234");
		press(R.id.btnSubmit_MCBMobileUser);
		waitForText(menu, "Host not responding.");
	}

	@Test
	public void amountsKeepTheirPaisaOnEachForm() {
		open(HAMZA, "2468", "MCB Lite User");
		account(1);
		set(R.id.txtAmount_MCBMobileUser, "1234567.89");
		set(R.id.txtOtherAccount_MCBMobileUser, SARA);
		press(R.id.btnSubmit_MCBMobileUser);
		// Each confirmation keeps the paisa of the typed amount; the label spacing differs by
		// form, so each string is matched as that form prints it.
		waitForText(menu, "Amount : Rs. 1,234,567.89");
		press(R.id.btnBack_Credit);
		press(R.id.btnBack_MCBMobileUser);

		clickText(menu, "MCB Account");
		account(1);
		set(R.id.txtOtherAccount_MCBAccount, "1002003004005006");
		set(R.id.txtAmount_MCBAccount, "1234567.89");
		press(R.id.btnSubmit_MCBAccount);
		waitForText(menu, "Amount : Rs 1,234,567.89");
		press(R.id.btnBack_Credit);
		press(R.id.btnBack_MCBAccount);

		clickText(menu, "MCB Mobile User");
		set(R.id.txtAmount_MCBMobileUser, "100.50");
		set(R.id.txtOtherAccount_MCBMobileUser, "03015556667");
		set(R.id.txtConformOtherAccount_MCBMobileUser, "03015556667");
		press(R.id.btnSubmit_MCBMobileUser);
		waitForText(menu, "Amount : Rs 100.50");
		press(R.id.btnBack_Credit);
		press(R.id.btnBack_MCBMobileUser);

		// A bank list that starts with the placeholder: picking a bank after it opens the account field.
		Session.providersMap.get("BANKS").add(0, new Gson().fromJson("{\"name\":\"  Select Bank  \"}", Providers.class));
		// The bank list was changed before this row is opened, so the new spinner includes the
		// placeholder.
		clickText(menu, "Transfer to Other Bank Account");
		this.<Spinner>view(R.id.TOABankList).setSelection(2);
		idle();
		// Picking a real bank after the placeholder must enable the account number field.
		assertTrue(this.<TextView>view(R.id.txtOtherAccount_TransferToOtherBackAccount).isEnabled());
		account(1);
		set(R.id.txtOtherAccount_TransferToOtherBackAccount, "00427900123403");
		set(R.id.txtAmount_TransferToOtherBackAccount, "1234567.89");
		press(R.id.btnSubmit_TransferToOtherBackAccount);
		waitForText(menu, "Amount: Rs. 1,234,567.89");
	}

	@Test
	public void unreadableRepliesShowAnErrorAndLateRepliesAreDropped() {
		open("MCB Account");
		account(1);
		set(R.id.txtOtherAccount_MCBAccount, "1002003004005006");
		set(R.id.txtAmount_MCBAccount, "2500");
		// The first two forms get an unreadable reply and then a 500 left pending while back is
		// pressed.
		unreadable("mcbAccTitleFetch", R.id.btnSubmit_MCBAccount);
		server.failNext("mcbAccTitleFetch", 500, "");
		leaveInFlight(menu, R.id.btnSubmit_MCBAccount, () -> press(R.id.btnBack_MCBAccount));

		clickText(menu, "MCB Mobile User");
		set(R.id.txtAmount_MCBMobileUser, "1500");
		set(R.id.txtOtherAccount_MCBMobileUser, "03015556667");
		set(R.id.txtConformOtherAccount_MCBMobileUser, "03015556667");
		unreadable("tToMCBMobileUserCheck", R.id.btnSubmit_MCBMobileUser);
		server.failNext("tToMCBMobileUserCheck", 500, "");
		leaveInFlight(menu, R.id.btnSubmit_MCBMobileUser, () -> press(R.id.btnBack_MCBMobileUser));

		clickText(menu, "MCB Lite User");
		account(1);
		set(R.id.txtAmount_MCBMobileUser, "100");
		set(R.id.txtOtherAccount_MCBMobileUser, SARA);
		// From here on each form checks only the unreadable reply before going back.
		unreadable("TITLEFETCH", R.id.btnSubmit_MCBMobileUser);
		press(R.id.btnBack_MCBMobileUser);

		clickText(menu, "Own Account Transfer");
		set(R.id.txtAmount_MCBMobileUser, "100");
		set(R.id.txtPinNo_OwnAccount, "1234");
		unreadable("C2C", R.id.btnSubmit_MCBMobileUser);
		press(R.id.btnBack_MCBMobileUser);

		clickText(menu, "Send to My MCB Linked Account");
		set(R.id.txtAmount_LinkedAccount, "100");
		set(R.id.txtPinNo_LinkedAccount, "1234");
		unreadable("LIA", R.id.btnsubmit_LinkedAccount);
		press(R.id.btnBack_LinkedAccount);

		clickText(menu, "Load From My Linked Account");
		set(R.id.txtAmount_LoadFromLinkedAccount, "100");
		set(R.id.txtPinNo_LoadFromLinkedAccount, "1234");
		unreadable("LAC", R.id.btnSubmit_LoadFromLinkedAccount);
		press(R.id.btnBack_LoadFromLinkedAccount);

		clickText(menu, "Visa Credit/Pre-paid Card");
		set(R.id.txtVisaNo_Credit, "4111111111111111");
		unreadable("preCardPayment", R.id.btnsubmit_Credit);
		server.failNext("preCardPayment", 500, "");
		// For the card a 500 reply is awaited instead, and it shows as the host not responding.
		press(R.id.btnsubmit_Credit);
		waitForText(menu, "Host not responding.");
		// None of the failed or abandoned attempts moved ALI's money.
		assertEquals(2500000, balance(ALI));
	}

	/** Submits while the bank answers 200 with a body that is no reply, and goes back from the error. */
	private void unreadable(String messageType, int submit) {
		server.failNext(messageType, 200, "Service Unavailable");
		press(submit);
		// Only the start of the message is matched, since forms word its end differently.
		waitForText(menu, "Sorry we are currently not av");
		press(R.id.btnBack);
	}

	private void open(String row) {
		// ALI's login with PIN 1234 is the default for the rows in this class.
		open(ALI, "1234", row);
	}

	private void open(String mobile, String pin, String row) {
		menu = loggedIn(mobile, pin);
		click(menu, R.id.button2TransfersButton);
		clickText(menu, row);
	}

	/**
	 * Leaves the confirmation screen of a Lite user transfer showing, ready for pin.
	 */
	private void confirmLiteUser(String mobile, String amount) {
		open("MCB Lite User");
		account(1);
		set(R.id.txtAmount_MCBMobileUser, amount);
		set(R.id.txtOtherAccount_MCBMobileUser, mobile);
		press(R.id.btnSubmit_MCBMobileUser);
		waitForText(menu, "Confirm: Payment to Mobile Number " + mobile);
	}

	/**
	 * The card number goes on the first screen; the next shows the limits and the amount field.
	 */
	private void openCard() {
		open("Visa Credit/Pre-paid Card");
		set(R.id.txtVisaNo_Credit, "4111111111111111");
		press(R.id.btnsubmit_Credit);
		waitForText(menu, "Minimum Amount: Rs 500.00\nOutstanding / Max Reload: Rs 45,000.00");
	}

	/** Picks the account type ("MCB Lite" is 1) on the first form. */
	private void account(int index) {
		this.<Spinner>view(R.id.TOAAccountList).setSelection(index);
	}

	/**
	 * Types ALI's PIN 1234, so it is used only in tests logged in through the default open.
	 */
	private void pin(int submit) {
		set(R.id.txtPin, "1234");
		press(submit);
	}

	private long balance(String mobile) {
		return server.balance(mobile, "MCB Lite");
	}

	/** A view in the Transfers tab (other tabs hold views with the same ids). */
	private <T extends View> T view(int id) {
		// A missing view fails here with a clear message, rather than as a null pointer later.
		T view = menu.findViewById(R.id.transferTab).findViewById(id);
		assertTrue("view on screen", view != null);
		return view;
	}

	private void set(int id, String text) {
		this.<TextView>view(id).setText(text);
	}

	private void press(int id) {
		// idle runs the work the click posted, so the next check sees the form's own reaction;
		// server replies still need waitForText.
		view(id).performClick();
		idle();
	}

	private void assertShows(String... texts) {
		for (String text : texts) {
			assertTrue(text + " in\n" + screen(menu), screen(menu).contains(text));
		}
	}

	/** The number shown after the label. */
	private String id(String label) {
		// Takes the digits right after the quoted label: "Txn Ref: 4711" gives "4711".
		Matcher m = Pattern.compile(Pattern.quote(label) + "(\\d+)").matcher(screen(menu));
		assertTrue(label + " in\n" + screen(menu), m.find());
		return m.group(1);
	}
}
