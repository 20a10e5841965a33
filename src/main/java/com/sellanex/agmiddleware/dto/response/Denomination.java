/*
 * Pairs a provider id with a denomination value, both typed Object; getProviderCode and
 * getDenominsations read those two fields, and their setters replace them.
 */
package com.sellanex.agmiddleware.dto.response;

import com.sellanex.mcbmobile.db.dao.classes.Denominations;

import java.util.ArrayList;
import java.util.List;

public class Denomination {

	private Object providerId;
	private Object denomination;
	
	public Denomination(Object providerId, Object denomination) {
		super();
		this.providerId = providerId;
		this.denomination = denomination;
	}

	public Object getProviderCode() {
		return providerId;
	}

	public void setProviderCode(Object providerId) {
		this.providerId = providerId;
	}

	public Object getDenominsations() {
		return denomination;
	}

	public void setDenominsations(Object denominations) {
		this.denomination = denominations;
	}
	
	/**
	 * providerId must be an Integer or the cast throws ClassCastException; each entry whose
	 * getID() equals it is collected into the local list.
	 */
	public Object findByProviderId(List<Denominations> denominations, Object providerId){
		List<Object> list = new ArrayList<Object>();
		for(int i=0; i < denominations.size(); i++){
			if(denominations.get(i).getID() == ((Integer) providerId).intValue()){
				list.add(denominations.get(i));
			}
		}
		
		return null;
	}

}
