/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.providers;

public class BankProvider {
}
