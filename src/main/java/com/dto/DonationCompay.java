/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.dto;

public class DonationCompay {
}
