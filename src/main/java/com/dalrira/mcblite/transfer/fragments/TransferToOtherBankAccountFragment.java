/*
 * Builds a form for sending money to an account at a bank chosen from the session's provider list,
 * checks the entries on submit, and posts them as one request through HTTP_. The XML response is
 * read by position from the child nodes of its agApp element. A success code opens the
 * confirmation form; other codes open an error screen or return to login. Results and form values
 * go into public static fields and SubMenuActivity statics so later screens can read them.
 * QuickPayFragment.quickpayFlag decides which fields are prefilled and locked, and which tab
 * container receives the next fragment.
 */
package com.dalrira.mcblite.transfer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.agmiddleware.dto.response.Providers;
import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Session;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.Response_Error__Fragment;
import com.dalrira.mcblite.fragments.SecondScreenFormFragment;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TransferToOtherBankAccountFragment extends Fragment implements Serializable {

	EditText txtOtherAccount, QuickPay;
	EditText txtAmount;
	/**
	 * These are static, so every instance and other classes share them. The click handler and the
	 * response handler fill them, and they remain readable after this fragment is gone.
	 */
	public static String response, acc_number,bankCode,quickpay,account_title,bank_name,amount,Text,accountType;
	Button btnsubmit, btnback;
	 Button clearButton;
	Spinner TOABankList,TOAccountList;
	TransactionModel txnModel;
	NodeList children;
	String otpEnabled;

	/**
	 * These are the account type choices. The three-entry list is used only when
	 * SubMenuActivity.HRAAccount is non-empty; see populateSpinner.
	 */
	String[] multipleAccounts = { "Select Account", "MCB Lite", "Lite Remit" };
	String[] singleAccount = { "Select Account", "MCB Lite" };
	/**
	 * This is read once when the fragment object is constructed, so Session.providersMap must
	 * already hold the BANKS list. The same list instance backs the bank spinner.
	 */
	List<Providers> bank = Session.providersMap.get("BANKS");
	ArrayAdapter<String> accountListAdapter;
	/**
	 * Kept as a field so that onFinish can dismiss the same dialog that onStart created.
	 */
	ProgressDialog pd;
	Activity context;
	BigDecimal amountformat;
	TextView ibftGuide;
	ViewGroup container;
	String formattedAmount;
	private static final String ARG_PARAM1 = "transaction";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Stores the model under ARG_PARAM1 in the argument bundle so that onCreate can restore it,
	 * including after the system recreates the fragment.
	 */
	public static TransferToOtherBankAccountFragment newInstance(
			TransactionModel txnModel) {
		TransferToOtherBankAccountFragment fragment = new TransferToOtherBankAccountFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1, txnModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.txnModel = (TransactionModel) getArguments().getSerializable(
					ARG_PARAM1);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = container;
		View v = inflater.inflate(R.layout.fragment_transfer_to_other_bank_account,
				container, false);
		
		
		TOABankList=v.findViewById(R.id.TOABankList);
		TOAccountList=v.findViewById(R.id.TOAAccountList);
		// This must run after TOAccountList is found above, because populateSpinner sets that
		// spinner's adapter.
		populateSpinner();
		ibftGuide = v.findViewById(R.id.btn_ibft_guide);
		ibftGuide.setPaintFlags(ibftGuide.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
		
		ArrayAdapter<Providers> dataAdapter = new ArrayAdapter<Providers>(
				getActivity(), android.R.layout.simple_spinner_item, bank);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		TOABankList.setAdapter(dataAdapter);
		txtOtherAccount = v.findViewById(R.id.txtOtherAccount_TransferToOtherBackAccount);
		txtAmount = v.findViewById(R.id.txtAmount_TransferToOtherBackAccount);
		QuickPay = v.findViewById(R.id.txtQuickPay);
		ibftGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						   Uri.parse("https://www.bank.example/personal/ibft-guideline"));
						startActivity(intent);
				
			}
		});
		
		// In quick-pay mode, the bank, account and name come from the saved entry at
		// QuickPayFragment.quickPay_index. They are locked, so only the amount can be edited.
		if(QuickPayFragment.quickpayFlag){
			
			TOABankList.setEnabled(false);
			txtOtherAccount.setEnabled(false);
			QuickPay.setEnabled(false);
			TOABankList.setSelection(QuickPayFragment.bankLoopIndex);
			txtOtherAccount.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getOtherAccount());
			QuickPay.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getShortName());			
		}
		
		btnsubmit = v.findViewById(R.id.btnSubmit_TransferToOtherBackAccount);
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All three checks run even after one fails, so every bad field shows its error at
				// the same time.
				boolean flag = true;
				if (!Util
						.isValidAmount(txtAmount.getText().toString())) {
					txtAmount
							.setError("Please provide a valid Amount.");
					flag = false;
				}
				
				if(!Util.isValidAccountNumberibft(txtOtherAccount.getText().toString())){
					txtOtherAccount.setError("Invalid Account.");
					flag = false;
				}
				
				// The beneficiary name is optional and is validated only when something was typed.
				if (QuickPay.getText().toString().length() > 0) {
					 if (!Util.isValidbenName(QuickPay.getText().toString())) {
							QuickPay.setError("Please provide a valid Beneficiary Name.");
							flag = false;
						}
				}
				if (flag) {
					
					
					// The placeholder entry at index 0 blocks submission, and no request is sent.
					if(TOAccountList.getSelectedItem().toString().equals("Select Account")){
						Toast.makeText(getActivity(), "Please Select Account Type", Toast.LENGTH_LONG).show();
					}
					else
					{
					
						// The third list entry is sent as HRA. Every other real choice is sent as
						// the second entry's label.
						if(TOAccountList.getSelectedItem().toString().equals("Lite Remit"))
						{
							accountType = "HRA";
						}
						else
						{
							accountType = "MCB Lite";
						}
					// submitTransaction reads accountType, so accountType must be set first. The
					// statics assigned after this call hold the submitted values: amount is passed
					// to SecondScreenFormFragment, and acc_number appears in the details text.
					submitTransaction();
					
					amount = txtAmount.getText().toString();
					
					acc_number =  txtOtherAccount.getText().toString();
					
					bank_name =TOABankList.getSelectedItem().toString();
				}
				}
			}
		});
		btnback = v.findViewById(R.id.btnBack_TransferToOtherBackAccount);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				getFragmentManager().popBackStack();
				
			}
		});
		
		TOABankList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos,long id) {
            	
            	// This compares against the bank list's placeholder text, which is padded with
            	// spaces. While the placeholder is selected, the amount and account fields stay
            	// disabled.
            	if(!TOABankList.getSelectedItem().toString().equalsIgnoreCase("  Select Bank  ")){ 
            		
            		txtAmount.setEnabled(true);
            		txtOtherAccount.setEnabled(true);
                	 
                	// In quick-pay mode the account field stays locked even after a bank is
                	// picked, which keeps the prefilled number.
                	if(QuickPayFragment.quickpayFlag){
       		  	        txtOtherAccount.setEnabled(false); 

                	}
            	}
            	
            	else{
            		
            		 txtAmount.setEnabled(false);
            		 txtOtherAccount.setEnabled(false);
            		 
            	}
            }
            
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
		

		
		return v;
	}
	/**
	 * The two conditions are exact complements, so an adapter is always created. A non-empty
	 * HRAAccount gives three entries; a null or empty one gives two.
	 */
	public void populateSpinner() {	

		
		if (SubMenuActivity.HRAAccount != null && !SubMenuActivity.HRAAccount.equalsIgnoreCase("")){
			accountListAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,multipleAccounts);
		}else if (SubMenuActivity.HRAAccount == null || SubMenuActivity.HRAAccount.equalsIgnoreCase("")){
			accountListAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,singleAccount);
		}
		
		accountListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		TOAccountList.setAdapter(accountListAdapter);
	}
	
	/**
	 * Reads the form, formats the amount, builds the parameter list through RequestParameters and
	 * starts the request. Everything that depends on the answer happens in the handler callbacks
	 * below.
	 */
	private void submitTransaction() {
		
		SubMenuActivity.otpField="ibft";		
		
		Providers selectedBank = (Providers) TOABankList.getSelectedItem();
		bankCode=selectedBank.getCode();
		
		String bankName =  selectedBank.getName();
		
	
		selectedBank.getImd();	
		String otherAccount = txtOtherAccount.getText().toString();
		String amount = this.txtAmount.getText().toString();
		amountformat = new BigDecimal(amount);
		
		 // The display amount uses US currency format with the dollar sign removed. For example,
		 // 1500 becomes $1,500.00 and then 1,500.00.
		 Locale locale = new Locale("en", "us");
		 NumberFormat fmt = NumberFormat.getCurrencyInstance(locale);
		 formattedAmount = fmt.format(amountformat);
		        
		 formattedAmount = formattedAmount.replace("$", "");
		
		// The request amount has two decimals and no grouping, so 1500 becomes 1500.00. Locale.US
		// keeps a dot as the separator whatever the device locale is.
		String requestAmount = String.format(Locale.US, "%.2f", amountformat);
		quickpay = QuickPay.getText().toString();

		Utilities.hideKeyboard(getActivity());
		RequestParameters requestparam = new RequestParameters();
		List<NameValuePair> params = requestparam.getTransferToOtherBankAccountParams(otherAccount, requestAmount, bankCode, quickpay,accountType);
		HTTP_ http = new HTTP_(params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
					}

					public void onStart() {
						pd = Utilities.getProgressDialog(
								getActivity(), "Please wait!",
								"Processing your request...",0);
						if (pd != null && !pd.isShowing()) {
							pd.show();
						}
						super.onStart();
					}

					@Override
					public void onFinish() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						super.onFinish();
					}

					@Override
					public void onSuccess(int httpStatusCode,
							String httpResponse) {
						// The response can arrive after the fragment has been detached. This guard
						// stops getActivity and getFragmentManager from being used in that state.
						if (!isAdded()) {
							return;
						}
						if (httpStatusCode == 200) {

							try {
								DocumentBuilderFactory factory = DocumentBuilderFactory
										.newInstance();
								DocumentBuilder parser = factory
										.newDocumentBuilder();
								InputSource source = new InputSource();
								source.setCharacterStream(new StringReader(
										httpResponse));
								Document doc = parser.parse(source);
								NodeList nodelist = doc
										.getElementsByTagName("agApp");
								// Children of the first agApp element are read by position. Child
								// 0 is the response code, and 00 is the success case.
								children = nodelist.item(0)
										.getChildNodes();
																
								response =  children
										.item(0).getTextContent();
								// The token node position depends on whether the request succeeded
								String tokenNo = !response.contentEquals("00") ? children
										.item(2).getTextContent() : children
										.item(4).getTextContent();
								
								PersistanceMemory.savePreferences("tokenNo",tokenNo);
								
								if (response.contentEquals("00")) {
								
									// The title is the second child of the first child of node 2's
									// first child.
									account_title = children
											.item(2)
											.getChildNodes().item(0).getChildNodes().item(1).getTextContent();
								
									
								
								// When the flag text is exactly true, nodes 6, 4 and 5 are copied
								// into SubMenuActivity statics for the OTP step. Node 4 is the
								// same node that was read as tokenNo above.
								otpEnabled = children.item(3).getTextContent();
								if(otpEnabled.toString().contentEquals("true"))
									{
										SubMenuActivity.senderNum			= children.item(6).getTextContent().toString();
										SubMenuActivity.startIndex 		= children.item(4).getTextContent().toString();
										SubMenuActivity.endIndex 		= children.item(5).getTextContent().toString();
									}

								String beneficiaryBankDetails = "";
								// A title that starts with an asterisk leaves the title line out
								// of the details.
								if (account_title.toString().startsWith("*")) {
									beneficiaryBankDetails = "Bank Name: " + bankName
									+ "\nAccount Number: "
									+ acc_number
									+ "\nAmount: Rs. "+ formattedAmount;
								} else {
									beneficiaryBankDetails = "Bank Name: " + bankName
											+ "\nAccount Number: "
											+ acc_number
											+"\nAccount Title: "
											+ account_title
											+ "\nAmount: Rs. "+ formattedAmount;
								}
								
								// The quick-pay flow hosts its screens in myAccountTab and the
								// normal flow uses transferTab; every result screen below makes
								// the same choice. commitAllowingStateLoss lets the commit go
								// through even if the activity state was saved while the request
								// ran.
								if(QuickPayFragment.quickpayFlag){
									
									getFragmentManager()
									.beginTransaction()
									.replace(
											R.id.myAccountTab,
											SecondScreenFormFragment.newInstance(
													"IBFT",beneficiaryBankDetails, amount, "IBFT", otpEnabled),
											"")

									.addToBackStack("form1")
									.commitAllowingStateLoss();
									
								}else{
									
									getFragmentManager()
									.beginTransaction()
									.replace(
											R.id.transferTab,
											SecondScreenFormFragment.newInstance(
													"IBFT",beneficiaryBankDetails, amount, "IBFT", otpEnabled),
											"")

									.addToBackStack("form1")
									.commitAllowingStateLoss();
									
								}
								
							
							}

								else {
								
								 // A code starting with 5018 is shown as an expired token. The
								 // user is sent to LoginPageActivity and the current activity is
								 // finished.
								 if (response.startsWith("5018")) {
										
										Toast.makeText(getActivity(), "Transaction Token has Expired",Toast.LENGTH_LONG).show();
										
										Intent intent = new Intent(getActivity(), LoginPageActivity.class);
										startActivity(intent);
										getActivity().finish();
										
								}else
									
								if (!response.contains("=")) {
									if(QuickPayFragment.quickpayFlag){
										getFragmentManager().beginTransaction()
										.replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", response,""),"").addToBackStack("").commitAllowingStateLoss();

									}else{
										getFragmentManager().beginTransaction()
										.replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", response,""),"").addToBackStack("").commitAllowingStateLoss();

									}
								} else {
									int eqIndex = response.indexOf("="); 
									if(QuickPayFragment.quickpayFlag){
										 
										getFragmentManager().beginTransaction()
										.replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", response.substring(eqIndex+1),""),"").addToBackStack("").commitAllowingStateLoss();

									}else{
										getFragmentManager().beginTransaction()
										.replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", response.substring(eqIndex+1),""),"").addToBackStack("").commitAllowingStateLoss();

									}
								}

							
								}

							} catch (Exception e) {
								// Any parse or lookup failure, such as a missing node at an
								// expected position, ends up here. The return skips
								// super.onSuccess.
								e.printStackTrace();
								if(QuickPayFragment.quickpayFlag){
									getFragmentManager().beginTransaction()
									.replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.",""),"").addToBackStack("").commitAllowingStateLoss();
								} else {
								getFragmentManager().beginTransaction()
								.replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.",""),"").addToBackStack("").commitAllowingStateLoss();
								}
								return;
							}
						} else {
							// Any status other than 200 gets the same generic failure screen as a
							// parse error.
							if(QuickPayFragment.quickpayFlag){
								 
								getFragmentManager().beginTransaction()
								.replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.",""),"").addToBackStack("").commitAllowingStateLoss();

							} else {
							getFragmentManager().beginTransaction()
							.replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.",""),"").addToBackStack("").commitAllowingStateLoss();
							}

						}

						super.onSuccess(httpStatusCode, httpResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The same detach guard as in onSuccess, because this callback also
						// touches the fragment manager.
						if (!isAdded()) {
							return;
						}
						Util.getHttpCodeMessage(statusCode);
						// Transport failures show a host-not-responding screen in the tab chosen
						// by the quick-pay flag.
						if(QuickPayFragment.quickpayFlag){
							getFragmentManager().beginTransaction()
							.replace(R.id.myAccountTab, new Response_Error__Fragment( "Failed!",
									"Host not responding.\nplease try later",""),"").addToBackStack("").commitAllowingStateLoss();

						}else{
							getFragmentManager().beginTransaction()
							.replace(R.id.transferTab, new Response_Error__Fragment( "Failed!",
									"Host not responding.\nplease try later",""),"").addToBackStack("").commitAllowingStateLoss();

						}
						super.onFailure(statusCode, headers, responseBody,
								error);
					}

					@Override
					public void onRetry() {
						super.onRetry();

					}
				});
		http.init();
	}
	/**
	 * Turns an amount into a grouped, two-decimal, non-negative string. Whole numbers that fit an
	 * int are read as minor units: 12345 gives 123.45, 1205 gives 12.05, and -500 gives 5.00.
	 * Anything else, such as 1234.5, is parsed as a double in major units and gives 1,234.50. A
	 * non-numeric or empty string throws NumberFormatException from the catch block.
	 */
	static String convertToMajorMinorCurrency(String amountString) {
	    amountString = amountString.trim();
	    double majorMinorAmount = 00.00;
	    try {
	        Integer val = Integer.parseInt(amountString);
	        if (val < 0) {
	            val = val * -1;
	        }
	        Integer major = val / 100;
	        Integer minor = val % 100;
	        // A minor part below 10 gets a leading zero: 1205 gives major 12 and minor 5, which
	        // builds 12.05 instead of 12.5.
	        String majorMinor = (minor < 10) ? "" + major + ".0" + minor : "" + major + "." + minor;
	        majorMinorAmount = Double.parseDouble(majorMinor);
	    } catch (NumberFormatException e) {
	        majorMinorAmount = Double.parseDouble(amountString);

	        if (majorMinorAmount < 0) {
	        	majorMinorAmount = majorMinorAmount * -1;
	        }
	    }
	    // The pattern has no required integer digit, so an amount of 0 is formatted as .00.
	    NumberFormat format = new DecimalFormat("#,###.00");
	    amountString = format.format(majorMinorAmount);
	    return amountString;
	}
	

}
