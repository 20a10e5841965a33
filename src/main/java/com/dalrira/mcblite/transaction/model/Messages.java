/*
 * Holds one shared message string; each setMessage replaces the last.
 */
package com.dalrira.mcblite.transaction.model;

public class Messages {
	static String message = "";
	public static void setMessage(String msg) {
		message = msg;
	}
	public static String getMessage() {
		return message;
	}
}
