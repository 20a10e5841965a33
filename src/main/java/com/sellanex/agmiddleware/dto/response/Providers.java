package com.sellanex.agmiddleware.dto.response;

/**
 * A bank, telco, biller or donation company. telcoDenominations is a comma-separated list.
 */
public class Providers {
	private String name;
	private String code;
	private String imd;
	private String telcoDenominations;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getImd() {
		return imd;
	}

	public String getTelcoDenominations() {
		return telcoDenominations;
	}

	/**
	 * The name, shown by the spinners.
	 */
	@Override
	public String toString() {
		return name;
	}
}
