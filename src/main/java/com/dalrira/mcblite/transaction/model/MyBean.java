/*
 * Serializable holder for a single two-dimensional string array; the setter stores, and the getter
 * returns, the same reference rather than a copy.
 */
package com.dalrira.mcblite.transaction.model;

import java.io.Serializable;

public class MyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String[][] data = null;

	public MyBean() {
	}

	public void set2DArray(String[][] array) {
		this.data = array;
	}

	public String[][] get2DArray() {
		return data;
	}
}
