/*
 * Holds one quick-pay entry: an account, short name, message and transaction types, a provider and
 * a bank code, set through the constructor and changed later by setters.
 */
package com.dalrira.Utilities;

public class QuickPayValues {
	private String otherAccount;
	private String shortName;
	private String msgType;
	private String transType;
	private String bankCode;
	private String provider;
	
	/**
	 * Argument order puts provider before bankCode, the reverse of the field order; both are
	 * String, so swapping them at a call site still compiles.
	 */
	public QuickPayValues(String otherAccount, String shortName, String msgType,
			String transType, String provider, String bankCode) {
		super();
		this.otherAccount = otherAccount;
		this.shortName = shortName;
		this.msgType = msgType;
		this.transType = transType;
		this.provider = provider;
		this.bankCode = bankCode;
		
		setOtherAccount(otherAccount);
		setMsgType(msgType);
		setShortName(shortName);
	

	}
	
	public String getOtherAccount() {
		return otherAccount;
	}
	public String getMsgType() {
		return msgType;
	}
	public String getShortName() {
		return shortName;
	}
	public void setOtherAccount(String otherAccount){
		this.otherAccount = otherAccount;
	}
	
	public void setShortName(String shortName){
		this.shortName = shortName;
	}
	
	public void setMsgType(String msgType){
		this.msgType = msgType;
	}
	
	public void settransType(String transtype){
		this.transType = transtype;
	}
	
	public String gettransType(){
		return this.transType;
	}
	
	public void setbankCode(String bankCode){
		this.bankCode = bankCode;
	}
	
	public String getbankCode(){
		return this.bankCode;
	}
	
	public void setProvider(String provider){
		this.provider = provider;
	}
	
	public String getProvider(){
		return this.provider;
	}
	
	
	
	
	
}
