package com.sellanex.agmiddleware.dto.response;

import com.sellanex.mcbmobile.db.dao.classes.Denominations;

import java.util.ArrayList;
import java.util.List;

public class Denomination {

	private Object providerId;
	private Object denominsation;
	
	public Denomination(Object providerId, Object denominsation) {
		super();
		this.providerId = providerId;
		this.denominsation = denominsation;
	}

	/**
	 * Accessor names differ from the fields, so bean-based serializers expose providerCode and
	 * denominsations.
	 */
	public Object getProviderCode() {
		return providerId;
	}

	public void setProviderCode(Object providerId) {
		this.providerId = providerId;
	}

	public Object getDenominsations() {
		return denominsation;
	}

	public void setDenominsations(Object denominsations) {
		this.denominsation = denominsations;
	}
	
	public Object findByProviderId(List<Denominations> molTelenorDenominations, Object providerId){
		List<Object> list = new ArrayList<Object>();
		for(int i=0; i < molTelenorDenominations.size(); i++){
			// providerId must be an Integer; another type throws ClassCastException and null
			// throws NullPointerException.
			if(molTelenorDenominations.get(i).getID() == ((Integer) providerId).intValue()){
				list.add(molTelenorDenominations.get(i));
			}
		}
		
		return null;
	}

}
