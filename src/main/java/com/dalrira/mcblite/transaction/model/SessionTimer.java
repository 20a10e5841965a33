/*
 * getInstance lazily keeps one shared timer whose Waiter is started with a 5000 ms period for the
 * first activity given, and touch forwards to that Waiter.
 */
package com.dalrira.mcblite.transaction.model;

import android.app.Activity;
import android.util.Log;

public class SessionTimer {
	private static final String TAG = SessionTimer.class.getCanonicalName();

	static SessionTimer sessionTimer = null;

	private Waiter waiter;

	public SessionTimer(Activity activity) {
		Log.d(TAG, "Starting application" + this.toString());
		
		// session time in milliseconds
		waiter = new Waiter(1000 * 5, activity);
		waiter.start();
	}

	/**
	 * The activity is used only on the first call; later calls return the stored instance and
	 * ignore it.
	 */
	public static SessionTimer getInstance(Activity activity) {
		if (sessionTimer == null)
			sessionTimer = new SessionTimer(activity);

		return sessionTimer;
	}

	public void touch() {
		waiter.touch();
		
	}

}
