/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.sellanex.agmiddleware.dto.response;

public class ProvidersMCBLlite {
}
