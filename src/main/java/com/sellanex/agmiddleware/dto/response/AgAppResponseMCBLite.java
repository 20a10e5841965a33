/*
 * Holds a Response, a map of extra data and category lists of ProvidersMCBLlite, bound by JAXB
 * under an "AccessGroup" root element, the same element name AgAppResponse uses. Unlike
 * AgAppResponse it has no educational institutes list and no Number field.
 */
package com.sellanex.agmiddleware.dto.response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AccessGroup")

public class AgAppResponseMCBLite implements Serializable{
	private Response response;
	/**
	 * Exposed through getAdditonalData and setAdditonalData; it is package-private, so classes in
	 * this package can also reach it directly.
	 */
	HashMap<String,Object> nameValuePair;
	List<ProvidersMCBLlite> banks,telcosPrepaid,telcosPostpaid,utilitiesCompany
	,donationCompanies,governmentPayements;
	
	
	/**
	 * JAXB creates instances through this no-argument constructor when unmarshalling, and every
	 * field stays null until setters run.
	 */
	public AgAppResponseMCBLite() {
		super();
	}
	
	
	
	/**
	 * Takes only the response and the map; the six provider lists remain null.
	 */
	public AgAppResponseMCBLite(Response response, HashMap<String, Object> nameValuePair) {
		super();
		this.response = response;
		this.nameValuePair = nameValuePair;
	}



	public HashMap<String, Object> getAdditonalData() {
		return nameValuePair;
	}

	public void setAdditonalData(HashMap<String, Object> nameValuePair) {
		this.nameValuePair = nameValuePair;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public List<ProvidersMCBLlite> getBanks() {
		return banks;
	}

	/**
	 * The setters keep the caller's list itself, so later changes to that list show through the
	 * getter.
	 */
	public void setBanks(List<ProvidersMCBLlite> banks) {
		this.banks = banks;
	}

	public List<ProvidersMCBLlite> getTelcosPrepaid() {
		return telcosPrepaid;
	}

	public void setTelcosPrepaid(List<ProvidersMCBLlite> telcosPrepaid) {
		this.telcosPrepaid = telcosPrepaid;
	}

	public List<ProvidersMCBLlite> getTelcosPostpaid() {
		return telcosPostpaid;
	}

	public void setTelcosPostpaid(List<ProvidersMCBLlite> telcosPostpaid) {
		this.telcosPostpaid = telcosPostpaid;
	}

	public List<ProvidersMCBLlite> getUtilitiesCompany() {
		return utilitiesCompany;
	}

	public void setUtilitiesCompany(List<ProvidersMCBLlite> utilitiesCompany) {
		this.utilitiesCompany = utilitiesCompany;
	}

	public List<ProvidersMCBLlite> getDonationCompanies() {
		return donationCompanies;
	}

	public void setDonationCompanies(List<ProvidersMCBLlite> donationCompanies) {
		this.donationCompanies = donationCompanies;
	}

	public List<ProvidersMCBLlite> getGovernmentPayements() {
		return governmentPayements;
	}

	public void setGovernmentPayements(List<ProvidersMCBLlite> governmentPayements) {
		this.governmentPayements = governmentPayements;
	}
	
	
	
}
