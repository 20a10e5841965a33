package com.dalrira.mcblite.transaction.model;

import java.util.Date;

public class TimeCalculation {

	public static Date timeStart;
	public static Date timeEnd;
	public static long diffMinuts;
	public static long diffSeconds;

	public static boolean isSessionExpired() {

		// expires once more than 100 seconds have passed
		if (getElapsedSeconds(timeStart, timeEnd) > 1 * 100) {
					return true;
		} else {
			return false;
		}
	}

	// stores both differences and returns the elapsed seconds
	private static long getElapsedSeconds(Date dateStart, Date dateStop) {
		long diff = dateStop.getTime() - dateStart.getTime();
		diffSeconds = diff / 1000;
		diffMinuts = diff / (60 * 1000);
		return diffSeconds;
	}

}
