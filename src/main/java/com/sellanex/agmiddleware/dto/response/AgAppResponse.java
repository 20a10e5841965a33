/*
 * Serializable response bound by JAXB to an "AccessGroup" root element: it carries a Response, a
 * map of extra name-value data, and lists of Providers split by category such as banks, prepaid
 * and postpaid telcos, utilities, donations, education and government payments. Fields start null
 * and are filled by constructors or setters, which store the references given.
 */
package com.sellanex.agmiddleware.dto.response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AccessGroup")

public class AgAppResponse implements Serializable{
	private Response response;
	/**
	 * Reached through getAdditonalData and setAdditonalData; no accessor is named after the field.
	 */
	HashMap<String,Object> nameValuePair;
	List<Providers> banks,telcosPrepaid,telcosPostpaid,utilitiesCompany
	,donationCompanies,educationalInstitutes,governmentPayements;
	/**
	 * Set only through the three-argument constructor.
	 */
	String Number;
	
	
	/**
	 * JAXB builds instances through a no-argument constructor when unmarshalling; the map and
	 * lists then stay null until set.
	 */
	public AgAppResponse() {
		super();
	}
	
	
	
	/**
	 * Leaves every provider list null; they are filled only through the setters.
	 */
	public AgAppResponse(Response response, HashMap<String, Object> nameValuePair) {
		super();
		this.response = response;
		this.nameValuePair = nameValuePair;
	}



	public AgAppResponse(Response response, HashMap<String, Object> nameValuePair, String number) {
		super();
		this.response = response;
		this.nameValuePair = nameValuePair;
		Number = number;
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

	public List<Providers> getBanks() {
		return banks;
	}

	public void setBanks(List<Providers> banks) {
		this.banks = banks;
	}

	public List<Providers> getTelcosPrepaid() {
		return telcosPrepaid;
	}

	public void setTelcosPrepaid(List<Providers> telcosPrepaid) {
		this.telcosPrepaid = telcosPrepaid;
	}

	public List<Providers> getTelcosPostpaid() {
		return telcosPostpaid;
	}

	public void setTelcosPostpaid(List<Providers> telcosPostpaid) {
		this.telcosPostpaid = telcosPostpaid;
	}

	public List<Providers> getUtilitiesCompany() {
		return utilitiesCompany;
	}

	public void setUtilitiesCompany(List<Providers> utilitiesCompany) {
		this.utilitiesCompany = utilitiesCompany;
	}

	public List<Providers> getDonationCompanies() {
		return donationCompanies;
	}

	public void setDonationCompanies(List<Providers> donationCompanies) {
		this.donationCompanies = donationCompanies;
	}

	public List<Providers> getEducationalInstitutes() {
		return educationalInstitutes;
	}

	public void setEducationalInstitutes(List<Providers> educationalInstitutes) {
		this.educationalInstitutes = educationalInstitutes;
	}

	public List<Providers> getGovernmentPayements() {
		return governmentPayements;
	}

	public void setGovernmentPayements(List<Providers> governmentPayements) {
		this.governmentPayements = governmentPayements;
	}
	
	
	
}
