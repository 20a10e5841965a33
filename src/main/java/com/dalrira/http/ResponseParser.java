/*
 * Declares a public class with no fields or methods.
 */
package com.dalrira.http;

public class ResponseParser {
	
}
