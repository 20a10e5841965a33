package com.dalrira.mcblite.transaction.model;

import android.app.Activity;

/**
 * SessionTimer's idle watch. It ends no session: expiry is SubMenuActivity's own 600-second rule,
 * so the thread has no work and touch() records nothing.
 */
public class Waiter extends Thread {

	public Waiter(int period, Activity activity) {
		super("Waiter");
	}

	public void touch() {
	}
}
