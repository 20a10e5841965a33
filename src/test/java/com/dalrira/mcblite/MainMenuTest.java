/*
 * Exercises the main menu: referring a contact through Pass It On, links that open a browser, the
 * Contact Us tab, the fragment count after recreation and the end of an idle session. A contact
 * pick is answered in place by registering a one-row cursor with the content resolver and
 * delivering a result to the activity. Links are checked through the VIEW intents the activity
 * starts. Idle time is simulated by moving TimeCalculation.timeStart back and then sending a tap.
 */
package com.dalrira.mcblite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalrira.Utilities.TimeCalculation;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

/** The main menu: Pass It On, links, the Contact Us tab and session expiry. */
public class MainMenuTest extends AppTestBase {

	@Test
	public void passItOnRefersPickedContactAndBackReturns() {
		SubMenuActivity menu = loggedIn("03211234567", "4321");
		click(menu, R.id.btnPassiton);
		// An international "+92" form with a dash and a "0092" form with spaces both end up as the
		// 11-digit local number 03459876543.
		pickContact(menu, "+92 345-9876543");
		assertEquals("03459876543", text(menu, R.id.txtMobileNumberPassItOn));
		pickContact(menu, "0092 345 9876543");
		assertEquals("03459876543", text(menu, R.id.txtMobileNumberPassItOn));
		click(menu, R.id.btnSubmitPassItOn);
		waitForText(menu, "You have successfully refer 03459876543 for Mobile Banking");
		// Exactly one referral is recorded for Sara, even though a contact was picked twice.
		assertEquals(Collections.singletonList("03459876543"), server.referrals("03211234567"));
		click(menu, R.id.btnBack);
		assertFalse(screen(menu).contains("You have successfully refer"));
		assertTrue(screen(menu).contains("Submit"));
	}

	@Test
	public void passItOnShowsFieldAndBankErrors() {
		SubMenuActivity menu = loggedIn("03211234567", "4321");
		click(menu, R.id.btnPassiton);
		// Ten digits, one short, so the screen shows the field error without sending a request.
		type(menu, R.id.txtMobileNumberPassItOn, "0345987654");
		click(menu, R.id.btnSubmitPassItOn);
		assertTrue(screen(menu).contains("0345987654 ! Please Provide Valid Mobile Number"));
		// Ali's number is already registered, so the bank refuses and no referral is recorded.
		type(menu, R.id.txtMobileNumberPassItOn, "03001234567");
		click(menu, R.id.btnSubmitPassItOn);
		waitForText(menu, "03001234567 is already registered for Mobile Banking.");
		assertTrue(screen(menu).contains("Unsuccessful"));
		assertTrue(server.referrals("03211234567").isEmpty());

		click(menu, R.id.btnBack);
		// A plain-text reply to the next REFER request makes the screen show the unavailable
		// message.
		server.failNext("REFER", 200, "Service Unavailable");
		click(menu, R.id.btnSubmitPassItOn);
		waitForText(menu, "Sorry we are currently not avilable");
	}

	@Test
	public void tabMenuIsNotStackedAgainWhenRecreated() {
		// Built without logging in; the My Account fragment is added before the recreate.
		ActivityController<SubMenuActivity> controller = Robolectric.buildActivity(SubMenuActivity.class).setup();
		click(controller.get(), R.id.button1MyAccount);
		int fragments = controller.get().getFragmentManager().getFragments().size();
		SubMenuActivity menu = controller.recreate().get();
		idle();
		assertEquals(fragments, menu.getFragmentManager().getFragments().size());
		// split with limit -1 keeps trailing empty parts, so the number of "Balance Inquiry\n"
		// matches is the length minus one, even at the very end of the text; exactly one match
		// means the menu was not added twice.
		assertEquals(screen(menu), 1, screen(menu).split("Balance Inquiry\n", -1).length - 1);
	}

	@Test
	public void linksStartTheirViewIntents() {
		LoginPageActivity login = start(LoginPageActivity.class, null);
		clickText(login, "Terms and Conditions");
		assertView(login, "http://www.payments-portal.example/terms/");
		clickText(login, "ATM Locator");
		assertView(login, "http://www.payments-portal.example/atmlocator/mobile/");

		SubMenuActivity menu = loggedIn("03211234567", "4321");
		click(menu, R.id.button5AtmLoct);
		assertView(menu, "http://www.bank-locator.example/atmlocator/mobile/");
		int[] rows = {R.id.followUsFB, R.id.followUsTwitter, R.id.followUsLinkedIn};
		String[] urls = {"https://www.facebook.com/examplebank", "https://twitter.com/examplebank",
				"http://www.linkedin.com/groups/Example-Bank-0000000?gid=0000000"};
		// The Follow Us dialog closes after each row is clicked, so it is reopened on every pass.
		for (int i = 0; i < rows.length; i++) {
			click(menu, R.id.button6FollowUs);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(rows[i]).performClick();
			idle();
			assertView(menu, urls[i]);
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void contactUsTabListsItsRows() {
		SubMenuActivity menu = loggedIn("03211234567", "4321");
		click(menu, R.id.button4ContactUsBtn);
		String shown = screen(menu);
		assertTrue(shown, shown.contains("Email\n") && shown.contains("Phone\n"));
		// Only the Contact Us rows are shown, none from My Account.
		assertFalse(shown, shown.contains("Balance Inquiry"));
	}

	@Test
	public void idleSessionEndsOnNextTouch() {
		SubMenuActivity menu = loggedIn("03211234567", "4321");
		// 590 seconds of idling, just under the limit: the tap must keep the session and restart
		// the idle timer.
		TimeCalculation.timeStart = new Date(System.currentTimeMillis() - 590_000);
		touch(menu);
		assertFalse(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
		// The start time is now recent, which proves the tap restarted the idle timer.
		assertTrue(System.currentTimeMillis() - TimeCalculation.timeStart.getTime() < 60_000);

		// 601 seconds of idling: the tap ends the session with a toast and returns to login.
		TimeCalculation.timeStart = new Date(System.currentTimeMillis() - 601_000);
		touch(menu);
		assertEquals("Session Time Out", ShadowToast.getTextOfLatestToast());
		assertTrue(follow(menu) instanceof LoginPageActivity);
		assertTrue(menu.isFinishing());
	}

	/** Answers the contact picker with one contact whose number is as given. */
	private void pickContact(Activity activity, String number) {
		click(activity, R.id.btnContact);
		// The picker request asks for phone numbers; the test answers it instead of running it.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Phone.CONTENT_TYPE, pick.getType());
		Uri contact = Uri.parse("content://com.android.contacts/data/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Collections.singletonList(Phone.NUMBER));
		cursor.setResults(new Object[][] {{number}});
		// Queries for this URI now return the one-row cursor holding the given number.
		shadowOf(activity.getContentResolver()).setCursor(contact, cursor);
		// Delivers the pick as if the user had chosen the contact, with the URI as the result
		// data.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		idle();
	}

	private void assertView(Activity from, String url) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private void touch(Activity activity) {
		// A DOWN followed by an UP at (1, 1) makes one tap, passed through the activity's
		// dispatchTouchEvent.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
