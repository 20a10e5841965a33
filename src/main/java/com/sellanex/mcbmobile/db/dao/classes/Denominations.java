/*
 * Holds one int ID, readable through getID, with no setter in this class.
 */
package com.sellanex.mcbmobile.db.dao.classes;

public class Denominations {
	private int ID;

	public int getID() {
		return ID;
	}
}
