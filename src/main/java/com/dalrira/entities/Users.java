/*
 * Holds one user record as public fields that also have getters and setters. Nothing validates or
 * converts any value, so every field except ID is a free-form string that callers can set directly
 * or through a setter.
 */
package com.dalrira.entities;

public class Users {
	
	public int ID;
	public String mNumber,dID,TYPE,LEVEL;
	public String SEC_KEY,ISACTIVATED,CUST_REG_PERMISSION;
	
	/**
	 * Sets every field except CUST_REG_PERMISSION, which stays null until setCUST_REG_PERMISSION
	 * is called.
	 */
	public Users(int iD, String mNumber, String dID, String tYPE, String lEVEL,
			String sEC_KEY, String isactivated) {
		ID = iD;
		this.mNumber = mNumber;
		this.dID = dID;
		TYPE = tYPE;
		LEVEL = lEVEL;
		SEC_KEY = sEC_KEY;
		ISACTIVATED = isactivated;
	}
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getmNumber() {
		return mNumber;
	}
	public void setmNumber(String mNumber) {
		this.mNumber = mNumber;
	}
	public String getdID() {
		return dID;
	}
	public void setdID(String dID) {
		this.dID = dID;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	public String getLEVEL() {
		return LEVEL;
	}
	public void setLEVEL(String lEVEL) {
		LEVEL = lEVEL;
	}
	public String getSEC_KEY() {
		return SEC_KEY;
	}
	public void setSEC_KEY(String sEC_KEY) {
		SEC_KEY = sEC_KEY;
	}
	public String getISACTIVATED() {
		return ISACTIVATED;
	}
	public void setISACTIVATED(String isactivated) {
		ISACTIVATED = isactivated;
	}

	public String getCUST_REG_PERMISSION() {
		return CUST_REG_PERMISSION;
	}

	public void setCUST_REG_PERMISSION(String CUST_REG_PERMISSION) {
		this.CUST_REG_PERMISSION = CUST_REG_PERMISSION;
	}

	/**
	 * Leaves ID at 0 and every string field null, for callers that fill the record through the
	 * setters or the public fields.
	 */
	public Users() {
		super();
	}
	

}
