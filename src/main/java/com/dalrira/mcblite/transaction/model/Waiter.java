package com.dalrira.mcblite.transaction.model;

import android.app.Activity;

/**
 * Idle watch: a daemon thread that every period measures the time since the last touch(). It never
 * ends a session; expiry is SubMenuActivity's own 600-second rule.
 */
public class Waiter extends Thread {
	private final long period;
	private volatile long lastUsed = System.currentTimeMillis();
	private volatile long idle;

	public Waiter(int period, Activity activity) {
		super("Waiter");
		this.period = period;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				Thread.sleep(period);
				idle = System.currentTimeMillis() - lastUsed;
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	public void touch() {
		lastUsed = System.currentTimeMillis();
	}
}
