package com.dalrira.mcblite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.RegistrationPageActivity;
import com.dalrira.mcblite.fragments.SplashScreenActivity;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import org.junit.Test;

/** The start path: splash routing, registration, login, OTP, main menu. */
public class StartPathTest extends AppTestBase {

	@Test
	public void splashRoutesToRegistrationWithoutKey() {
		Activity next = follow(start(SplashScreenActivity.class, null));
		assertTrue(next instanceof RegistrationPageActivity);
	}

	@Test
	public void loginWithPinAndOtpOpensMainMenu() {
		SubMenuActivity menu = loggedIn("03001234567", "1234");
		assertNotNull(PersistanceMemory.getSavedPreferences("key"));
		waitForText(menu, "Ali Khan");
		assertTrue(screen(menu), screen(menu).contains("PK36MUCB0000003001234567"));
	}
}
