/*
 * Lets the user pick an account type and enter a PIN, then sends a balance inquiry and shows the
 * result in the myAccountTab container. The submit click validates the PIN and the spinner choice,
 * sets the static accountType, and calls submitTransaction. That method builds the request
 * parameters and starts an asynchronous HTTP call. The handler parses the XML reply, reads the
 * first child of the agApp element as a result code and saves a token to preferences. Code 00
 * shows formatted balances, a code starting with 5018 returns to the login screen, and anything
 * else shows an error fragment. The spinner entries depend on whether SubMenuActivity.HRAAccount
 * is set.
 */
package com.dalrira.mcblite.myaccount.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.Response_Error__Fragment;
import com.dalrira.mcblite.fragments.Response_Success_Fragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.Format;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BalanceInquiryFragment extends Fragment implements Serializable {
	/**
	 * Static, so the last chosen type is shared by every instance; the submit click sets it just
	 * before submitTransaction reads it.
	 */
	public static String accountType = null;
	private static final String ARG_PARAM1 = "transaction";
	private static final String ARG_PARAM2 = "param2";
	ProgressDialog pd;
	ProgressDialog progressDialog;
	ViewGroup container;
	TransactionModel txnModel;
	EditText txtPinNo;
	Button btnSubmit, btnback;
	/**
	 * Used when an extra account is known; index 0 is a placeholder that the submit click rejects.
	 */
	String[] multipleAccounts = { "Select Account", "MCB Lite",
			"Lite Remit" };
	String[] singleAccount = { "Select Account", "MCB Lite" };
	Spinner TOAccountList;
	ArrayAdapter<String> accountListAdapter;
	/**
	 * Static result fields written by the response handler; every instance shares them, and they
	 * keep the last reply's values.
	 */
	static String response, availableBalance, currentBalance, dateTime,
			formattedAmountCurrent, formattedAmountAvailable;
	/**
	 * Child nodes of the agApp element from the last reply; the code after the try block reads
	 * them by position.
	 */
	NodeList children;
	Activity context;

	public static BalanceInquiryFragment newInstance(TransactionModel model) {

		BalanceInquiryFragment fragment = new BalanceInquiryFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1, model);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			txnModel = (TransactionModel) getArguments().getSerializable(
					ARG_PARAM1);
		}
	}

	public BalanceInquiryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.container = container;
		View view = inflater.inflate(R.layout.fragment_balance_inquiry,
				container, false);

		txtPinNo = view.findViewById(R.id.txtPinNo_BalanceInquiry);
		btnSubmit = view.findViewById(R.id.btnSubmit_BalanceInquiry);
		TOAccountList=view.findViewById(R.id.TOAAccountList);
		// Must run after TOAccountList is found, since populateSpinner sets the adapter on it.
		populateSpinner();
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean pinNoFlag = true;

				// The PIN is checked first; an invalid PIN sets the field error and the account
				// choice is never checked.
				if (!(Util.isValidLoginPassword(txtPinNo.getText().toString()))) {
					txtPinNo.setError("Invalid Mobile Number / wallet PIN entered. Please retry or call 000-000-000 for help.");
					pinNoFlag = false;
				}
				if (pinNoFlag != false) {
					// Choosing the placeholder entry counts as choosing nothing.
					if (TOAccountList.getSelectedItem().equals("Select Account")) {
					
						Toast.makeText(getActivity(), "Please Select Account Type", Toast.LENGTH_LONG).show();

					}
					else{
						// The third entry maps to the code "HRA"; any other real entry sends the
						// second entry's label as the type.
						if(TOAccountList.getSelectedItem().toString().equals("Lite Remit")){
							accountType="HRA";
						}
						else{
							accountType="MCB Lite";
						}
						submitTransaction();
					}
					
				}
			}
		});

		btnback = view.findViewById(R.id.btnBack_BalanceInquiry);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();

			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onButtonPressed(Uri uri) {
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void submitTransaction() {

		// The PIN is copied before resetField clears the field, so the request still carries what
		// the user typed.
		String pin = txtPinNo.getText().toString();
		

		Utilities.resetField(txtPinNo);
		Utilities.hideKeyboard(getActivity());
		RequestParameters objRequestParameter = new RequestParameters();
		List<NameValuePair> objNameValuePairList = objRequestParameter
				.getBalanceInquiryParams(pin,accountType);
		
		// The handler's callbacks run later, after init starts the request, so this method returns
		// before any reply is known.
		HTTP_ objHTTP_ = new HTTP_(objNameValuePairList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
					}

					@Override
					public void onStart() {
						// A new dialog is made for each request and kept in pd so that onFinish
						// can dismiss it.
						pd = Utilities.getProgressDialog(getActivity(),
								"Please wait!", "Processing your request...",
								0);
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
					public void onSuccess(int statusCode, String content) {
						// The reply can arrive after the fragment has been removed; this returns
						// before any fragment transaction and also skips super.onSuccess.
						if (!isAdded()) {
							return;
						}

						if (statusCode == 200) {

							try {

								DocumentBuilderFactory dbf = DocumentBuilderFactory
										.newInstance();
								// do not expand entity references from the server response
								dbf.setExpandEntityReferences(false);
								DocumentBuilder db = dbf.newDocumentBuilder();
								InputSource inStream = new InputSource();
								inStream.setCharacterStream(new StringReader(
										content));
								Document doc = db.parse(inStream);
								NodeList agApp = doc
										.getElementsByTagName("agApp");
								// If the reply has no agApp element, item(0) is null and the next
								// call throws, which lands in the catch below.
								Node item = agApp.item(0);
								children = item.getChildNodes();
								response = children.item(0).getTextContent();
								String token;

								// the token sits at a different position on success
								if (response.contentEquals("00")) {
									// On code 00 the children are read as code, message, available
									// balance, current balance, date time and token (indexes 0 to
									// 5); on any other code the token is at index 2.
									token = children.item(5).getTextContent();
								} else {
									token = children.item(2).getTextContent();
								}

								// The token is saved for success and error replies alike, before
								// the code decides what is shown.
								PersistanceMemory.savePreferences(
										"tokenNo", token);
							} catch (Exception e) {
								e.printStackTrace();
								// Any parse error or missing node shows the generic unavailable
								// error and stops the handler.
								getFragmentManager()
										.beginTransaction()
										.replace(
												R.id.myAccountTab,
												new Response_Error__Fragment(
														"Failed!",
														"Sorry we are currently not avilable\nPlease try later.",
														""), "")
										.addToBackStack("")
										.commitAllowingStateLoss();
								return;
							}

							String msg;
							if (response.contentEquals("00")) {
								// This value is later replaced by the built balance text.
								msg = children.item(1).getTextContent();
								availableBalance = children.item(2)
										.getTextContent();
								currentBalance = children.item(3)
										.getTextContent();
								dateTime = children.item(4).getTextContent();

								BigDecimal av = new BigDecimal(availableBalance);
								BigDecimal cu = new BigDecimal(currentBalance);

								// A US-English currency format adds grouping and two decimals, so
								// 1234.5 becomes "$1,234.50"; the "$" is then stripped, giving
								// "1,234.50" after the "Rs." prefix.
								Format numberFormatter = NumberFormat
										.getCurrencyInstance(new Locale("en",
												"us"));
								formattedAmountCurrent = numberFormatter
										.format(cu);
								formattedAmountCurrent = formattedAmountCurrent
										.replace("$", "");
								formattedAmountAvailable = numberFormatter
										.format(av);
								formattedAmountAvailable = formattedAmountAvailable
										.replace("$", "");

								msg = "Current Balance: Rs. "
										+ formattedAmountCurrent
										+ "\n\nAvailable Balance: Rs. "
										+ formattedAmountAvailable
										+ "\n\nDate Time: " + dateTime;
								
								getFragmentManager().beginTransaction()
										.replace(R.id.myAccountTab,
												new Response_Success_Fragment(
														"Balance Inquiry", msg,
														null), "")
										.addToBackStack("")
										.commitAllowingStateLoss();

							} else if (response.startsWith("5018")) {
								Toast.makeText(
										getActivity(),
										"Transaction Token has Expired",
										Toast.LENGTH_LONG).show();
								// A code starting with 5018 starts the login activity and finishes
								// the current activity rather than adding a result fragment.
								Intent intent = new Intent(getActivity(),
										LoginPageActivity.class);
								startActivity(intent);
								getActivity().finish();

							} else {
								int position = 0;
								// Only the text after the first "=" is shown, so "E1=Bad PIN"
								// becomes "Bad PIN"; a code with no "=" is shown whole.
								if (response.contains("=")) {
									position = response.indexOf("=");
									getFragmentManager()
											.beginTransaction()
											.replace(
													R.id.myAccountTab,
													new Response_Error__Fragment(
															"Unsuccessful",
															response.substring(position + 1),
															""), "")
											.addToBackStack("")
											.commitAllowingStateLoss();
								} else {
									getFragmentManager()
											.beginTransaction()
											.replace(
													R.id.myAccountTab,
													new Response_Error__Fragment(
															"Unsuccessful",
															response, ""), "")
											.addToBackStack("")
											.commitAllowingStateLoss();
								}
							}
						} else {
							// Any status other than 200 that reaches onSuccess shows the generic
							// unavailable error.
							getFragmentManager()
									.beginTransaction()
									.replace(
											R.id.myAccountTab,
											new Response_Error__Fragment(
													"Failed!",
													"Sorry we are currently not avilable\nPlease try later.",
													""), "")
									.addToBackStack("")
									.commitAllowingStateLoss();

						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (!isAdded()) {
							return;
						}
						// The message shown below is fixed and does not depend on the status code.
						Util.getHttpCodeMessage(statusCode);
						
						// Goes through the host activity's fragment manager to replace
						// myAccountTab, as the other branches do.
						BalanceInquiryFragment.this
								.getActivity()
								.getFragmentManager()
								.beginTransaction()
								.replace(
										R.id.myAccountTab,
										new Response_Error__Fragment(
												"Failed!",
												"Host not responding.\nplease try later",
												""), "").addToBackStack("")
								.commitAllowingStateLoss();

						super.onFailure(statusCode, headers, responseBody,
								error);
					}

					@Override
					public void onRetry() {
						// called when request is retried
						super.onRetry();
					}
				});
		// Starts the request; the handler above receives its progress and result.
		objHTTP_.init();

	}

	public void populateSpinner() {
		// A non-null, non-empty HRAAccount gives the three-entry list; null or empty gives two
		// entries. Together the branches cover every case, so the adapter is always set before
		// setDropDownViewResource.
		if(SubMenuActivity.HRAAccount!=null&&!(SubMenuActivity.HRAAccount.equalsIgnoreCase(""))){
			accountListAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,multipleAccounts);}
		else if((SubMenuActivity.HRAAccount==null)||
				(SubMenuActivity.HRAAccount.equalsIgnoreCase(""))){
			accountListAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, singleAccount);
		}
		accountListAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		TOAccountList.setAdapter(accountListAdapter);
	}
}
