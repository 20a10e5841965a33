package com.sellanex.agmiddleware.dto.response;

/**
 * The "response" part of a reply: result code, its description and an optional detail message.
 */
public class Response {
	private String code;
	private String description;
	private String detailMessage;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getDetailMessage() {
		return detailMessage;
	}
}
