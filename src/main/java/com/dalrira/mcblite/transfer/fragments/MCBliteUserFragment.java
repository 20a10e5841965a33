/*
 * Collects an amount, a target account or mobile number and an account type, then sends them to
 * the server and routes the user to a confirmation or error screen based on the XML reply.
 * Clicking submit runs the field checks and sets the static accountType before submitTransaction
 * builds the request. The request's response handler parses the reply and stores the token in
 * preferences. It then swaps in the next fragment, inside myAccountTab when
 * QuickPayFragment.quickpayFlag is set and inside transferTab otherwise. A contact-picker button
 * fills the number field through onActivityResult after stripping formatting and country prefixes.
 */
package com.dalrira.mcblite.transfer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalrira.mcblite.fragments.SecondScreen_mcbmobileAndUserFragment;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Instance fields hold the values of the last submission so that the asynchronous onSuccess
 * callback, which runs after submitTransaction returns, can build its confirmation text from them.
 */
public class MCBliteUserFragment extends Fragment implements Serializable{
	/**
	 * Bundle key under which newInstance stores the model and onCreate reads it back.
	 */
	private static final String ARG_PARAM1 = "transaction";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Static fields are shared by every instance; the submit click writes accountType just before
	 * submitTransaction passes it to the request builder.
	 */
	public static String accountType, quickpay, quickPay;
	EditText txtAmount, txtOtherAccount, QuickPay;
	Button btnsubmit, btnback, btnContact;
	String amount, oNumber, bankName, accTitle, otpEnabled, balance, date,
			fee, response, txn, tempAmt;
	/**
	 * Filled inside the parsing try block and read again after it, so the success branch depends
	 * on the parse having reached the assignment.
	 */
	NodeList children;
	String formattedAmount;

	/**
	 * Index 0 of both lists is a placeholder that the submit click rejects with a toast.
	 */
	String[] multipleAccounts = { "Select Account", "MCB Lite", "Lite Remit" };
	String[] singleAccount = { "Select Account", "MCB Lite" };
	Spinner TOAccountList;
	ArrayAdapter<String> accountListAdapter;
	ViewGroup container;
	ProgressDialog pd;
	Activity context;
	TransactionModel txnModel;

	/**
	 * The framework recreates fragments through this no-argument constructor, so state must travel
	 * through the arguments bundle set in newInstance.
	 */
	public MCBliteUserFragment() {
		// Required empty public constructor
	}

	public static MCBliteUserFragment newInstance(TransactionModel transModel) {
		MCBliteUserFragment fragment = new MCBliteUserFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1, transModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments txnModel stays null.
		if (getArguments() != null) {
			txnModel = (TransactionModel) getArguments().getSerializable(
					ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = container;

		View rootView = inflater.inflate(R.layout.fragment_mcblite_user, null,
				false);
		TOAccountList = rootView.findViewById(R.id.TOAAccountList);
		txtAmount = rootView.findViewById(R.id.txtAmount_MCBMobileUser);
		txtOtherAccount = rootView.findViewById(R.id.txtOtherAccount_MCBMobileUser);
		QuickPay = rootView.findViewById(R.id.txtQuickPay);
		// Caps the number field at 11 characters and brings up the numeric keypad.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(11);
		txtOtherAccount.setFilters(filters);
		txtOtherAccount.setInputType(InputType.TYPE_CLASS_NUMBER);

		btnContact = rootView.findViewById(R.id.btnContact);
		btnContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a phone-number picker with request code 1, which onActivityResult handles
				// in its first case.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				startActivityForResult(intent, 1);

			}
		});

		// Must run after TOAccountList is looked up, since populateSpinner sets the adapter on it.
		populateSpinner();
		// In quick-pay mode the number, name and contact button are locked and prefilled from the
		// saved entry at quickPay_index.
		if (QuickPayFragment.quickpayFlag) {

			txtOtherAccount.setEnabled(false);
			QuickPay.setEnabled(false);
			btnContact.setEnabled(false);
			txtOtherAccount.setText(QuickPayFragment.quickPayValuesArrayList
					.get(QuickPayFragment.quickPay_index).getOtherAccount());
			QuickPay.setText(QuickPayFragment.quickPayValuesArrayList.get(
					QuickPayFragment.quickPay_index).getShortName());
		}
		filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(11);

		btnsubmit = rootView.findViewById(R.id.btnSubmit_MCBMobileUser);
		btnsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every check runs and sets its own error, so all invalid fields are flagged in
				// one click instead of stopping at the first.
				boolean isValid = true;

				if (!Util.isValidAmount(txtAmount.getText().toString())) {
					txtAmount.setError("Please provide a valid Amount.");
					isValid = false;
				}
				if (!Util.isValidoNumber(txtOtherAccount.getText().toString())) {
					txtOtherAccount.setError("Please provide a valid Account Number/Mobile Number.");
					isValid = false;
				}
				// The beneficiary name is optional and is validated only when non-empty.
				if (QuickPay.getText().toString().length() > 0) {
					if (!Util.isValidbenName(QuickPay.getText().toString())) {
						QuickPay.setError("Please provide a valid Beneficiary Name.");
						isValid = false;
					}
				}
				if (isValid) {
					// The account-type placeholder is checked only after all fields pass.
					if (TOAccountList.getSelectedItem().equals("Select Account")) {
						Toast.makeText(getActivity(),
								"Please Select Account Type",
								Toast.LENGTH_LONG).show();
					} else {
						// The third spinner entry maps to the code "HRA"; any other real selection
						// sends the second entry's label as the account type.
						if (TOAccountList.getSelectedItem().toString()
								.equals("Lite Remit")) {
							accountType = "HRA";
						} else {
							accountType = "MCB Lite";
						}
						submitTransaction();
					}
				}
			}
		});

		btnback = rootView.findViewById(R.id.btnBack_MCBMobileUser);
		btnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to whatever fragment was shown before this one.
				getFragmentManager().popBackStack();

			}
		});
		return rootView;
	}

	/**
	 * Reads the form, formats the amount, builds the post data and fires the request; every
	 * outcome is handled in the callbacks below.
	 */
	private void submitTransaction() {
		SubMenuActivity.otpField = "mcbLite";
		amount = txtAmount.getText().toString();

		// The amount has already passed isValidAmount, so parsing is expected to succeed; for
		// "1500" the US currency format gives "$1,500.00", and stripping "$" leaves "1,500.00" for
		// display.
		BigDecimal amt = new BigDecimal(amount);
		NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale(
				"en", "us"));
		formattedAmount = formatter.format(amt);
		formattedAmount = formattedAmount.replace("$", "");

		// The request gets a plain two-decimal string without grouping, "1500.00" in the same
		// example.
		tempAmt = String.format(Locale.US, "%.2f", (amt));
		oNumber = txtOtherAccount.getText().toString();
		quickpay = QuickPay.getText().toString();

		Utilities.hideKeyboard(getActivity());
		List<NameValuePair> postData = new RequestParameters().getMCBLiteUserAccessbileAccount(oNumber,tempAmt, accountType);

		// init() sends the request; onStart shows the dialog and onFinish removes it.
		new HTTP_(postData, new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onStart() {
				// The progress dialog is shown when the request starts and dismissed in onFinish,
				// whatever the outcome.
				pd = Utilities.getProgressDialog(getActivity(), "Please wait!","Processing your request...", 0);
				if (pd != null && !pd.isShowing())
					pd.show();
				super.onStart();
			}

			@Override
			public void onFinish() {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Once the fragment is detached there is no activity or fragment manager to use,
				// so the reply is dropped.
				if (!isAdded()) {
					return;
				}
				if (statusCode == 200) {
					amount = txtAmount.getText().toString();
					try {
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory
								.newInstance();
						try {
							// Turning off DOCTYPE declarations stops the parser from expanding
							// entities from the reply; parsers lacking the feature continue
							// without it.
							dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException ignored) {
							// Parser does not support the feature
						}
						DocumentBuilder docBuilder = dbFactory
								.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(content));

						Document doc = docBuilder.parse(is);
						// Only the first agApp element is read, and its first child carries the
						// response code.
						NodeList nodes = doc.getElementsByTagName("agApp");
						children = nodes.item(0).getChildNodes();
						response = children.item(0).getTextContent();
						// The token sits at a different position depending on the response code
						String token = "";
						// With code "00" the token is the sixth child; any other code puts it at
						// the third.
						if (!response.contentEquals("00")) {
							token = children.item(2).getTextContent();
						} else {
							token = children.item(5).getTextContent();
						}
						// The token is saved before branching on the code, so it is stored even
						// for error replies.
						PersistanceMemory.savePreferences("tokenNo", token);

					} catch (Exception e) {
						e.printStackTrace();
						// This quick-pay check recurs in every branch: it picks myAccountTab or
						// transferTab as the container so the next screen opens in the tab the
						// user came from.
						if (QuickPayFragment.quickpayFlag) {
							getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!",  "Sorry we are currently not avilable\nPlease try later.", ""),"").addToBackStack("").commitAllowingStateLoss();
						} else {
							getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!",  "Sorry we are currently not avilable\nPlease try later.", ""),"").addToBackStack("").commitAllowingStateLoss();
						}
						return;
					}

					// On "00" the children are read by position: 2 bank name, 3 account title, 4
					// OTP flag, and with OTP on, 7 sender number and 5 and 6 the start and end
					// indexes.
					if (response.contentEquals("00")) {
						bankName = children.item(2).getTextContent();
						accTitle = children.item(3).getTextContent();
						otpEnabled = children.item(4).getTextContent();
						if (otpEnabled.toString().contentEquals("true")) {
							SubMenuActivity.senderNum = children.item(7).getTextContent()
									.toString();
							SubMenuActivity.startIndex = children.item(5).getTextContent()
									.toString();
							SubMenuActivity.endIndex = children.item(6).getTextContent()
									.toString();

						}

						// An account title beginning with "*" drops the title line, leaving just
						// the number and amount.
						String message = accTitle
								.toString()
								.startsWith("*") ? "Confirm: "+ "Payment to Mobile Number "+ oNumber + "\n" + "Amount : Rs. "+ formattedAmount: "Confirm: "+ "Payment to Mobile Number " + oNumber + "\n"+ "Account Title : " + accTitle + "\n"+ "Amount : Rs. " + formattedAmount;

						if (QuickPayFragment.quickpayFlag) {
							// The confirmation screen gets both the raw "1500.00" and the display
							// "1,500.00" and is pushed under the named back-stack entry "form1".
							getFragmentManager().beginTransaction().replace(R.id.myAccountTab, SecondScreen_mcbmobileAndUserFragment.newInstance("MCB Lite User",message, "MCBLITEUSER", tempAmt,oNumber, otpEnabled.toString(),formattedAmount),"").addToBackStack("form1").commitAllowingStateLoss();
						} else {
							getFragmentManager().beginTransaction().replace(R.id.transferTab, SecondScreen_mcbmobileAndUserFragment.newInstance("MCB Lite User",message, "MCBLITEUSER", tempAmt,oNumber, otpEnabled.toString(),formattedAmount),"").addToBackStack("form1").commitAllowingStateLoss();
						}

					} else if (response.startsWith("5018")) {
						// A code starting with "5018" sends the user back to the login screen and
						// finishes the current activity.
						Toast.makeText(getActivity(),"Transaction Token has Expired",Toast.LENGTH_LONG).show();
						Intent logOutIntent = new Intent(getActivity(),LoginPageActivity.class);
						startActivity(logOutIntent);
						getActivity().finish();
					} else if (response.contains("=")) {

						// Only the text after the first "=" is shown, so "ERR=Invalid number"
						// displays "Invalid number".
						int loc = response.indexOf("=");
						if (QuickPayFragment.quickpayFlag) {
							getFragmentManager()
							.beginTransaction()
							.replace(
									R.id.myAccountTab,
									new Response_Error__Fragment("Unsuccessful",response.substring(loc + 1),""),"").addToBackStack("").commitAllowingStateLoss();
						} else {
							getFragmentManager()
							.beginTransaction()
							.replace(
									R.id.transferTab,
									new Response_Error__Fragment("Unsuccessful",response.substring(loc + 1),""),"").addToBackStack("").commitAllowingStateLoss();
						}

					} else {

						// Codes with no "=" are shown unchanged.
						if (QuickPayFragment.quickpayFlag) {
							getFragmentManager()
							.beginTransaction()
							.replace(
									R.id.myAccountTab,
									new Response_Error__Fragment("Unsuccessful",response, ""),"").addToBackStack("").commitAllowingStateLoss();
						} else {
							getFragmentManager()
							.beginTransaction()
							.replace(
									R.id.transferTab,
									new Response_Error__Fragment("Unsuccessful",response, ""),"").addToBackStack("").commitAllowingStateLoss();
						}

					}
				} else {
					// Any status other than 200 gets the generic failure screen without looking at
					// the body.
					if (QuickPayFragment.quickpayFlag) {
						getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!",  "Sorry we are currently not avilable\nPlease try later.", ""),"").addToBackStack("").commitAllowingStateLoss();
					} else {
						getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!",  "Sorry we are currently not avilable\nPlease try later.", ""),"").addToBackStack("").commitAllowingStateLoss();
					}

				}

				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				// Same detached guard as onSuccess, for network or HTTP errors.
				if (!isAdded()) {
					return;
				}

				Util.getHttpCodeMessage(statusCode);
				// Failures show a host-not-responding screen in whichever tab is active.
				if (QuickPayFragment.quickpayFlag) {

					getFragmentManager()
							.beginTransaction()
							.replace(
									R.id.myAccountTab,
									new Response_Error__Fragment("Failed!",
											"Host not responding.\nplease try later",
											""), "")
							.addToBackStack("").commitAllowingStateLoss();
				} else {
					getFragmentManager()
							.beginTransaction()
							.replace(
									R.id.transferTab,
									new Response_Error__Fragment("Failed!",
											"Host not responding.\nplease try later",
											""), "")
							.addToBackStack("").commitAllowingStateLoss();
				}

				super.onFailure(statusCode, headers, errorResponse, e);
			}

			@Override
			public void onRetry() {
				super.onRetry();
			}
		}).init();
	}

	public void populateSpinner() {
		// A non-empty HRA account offers three options; a null or empty one offers only two.
		if (SubMenuActivity.HRAAccount != null&& !SubMenuActivity.HRAAccount.equalsIgnoreCase("")) {
			accountListAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,multipleAccounts);
		} else if (SubMenuActivity.HRAAccount == null|| SubMenuActivity.HRAAccount.equalsIgnoreCase("")) {
			accountListAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,singleAccount);
		}
		accountListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		TOAccountList.setAdapter(accountListAdapter);

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Code 1 comes from the contact button; it is the only case that writes to the number
		// field.
		switch (reqCode) {
		case (1):
			if (resultCode == Activity.RESULT_OK) {

				// A RESULT_OK from the picker is taken to carry a content URI with at least one
				// row.
				Uri contactData = data.getData();
				Cursor c = getActivity().getContentResolver().query(
						contactData, null, null, null, null);
				c.moveToFirst();
				// Spaces and dashes are removed, so "0300-123 4567" becomes "03001234567".
				String number = c.getString(c.getColumnIndexOrThrow(
						ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(
						" ", "").trim().replace("-", "");
				c.close();
				// Replace the country code prefix with a leading 0
				if (number.startsWith("+92")) {
					number = number.replaceFirst("\\+92", "0");
				}
				// Prefixes are checked in order: "+923001234567" becomes "03001234567" in the
				// first check, and no later check matches it. "923001234567" is changed only by
				// the third check.
				if (number.startsWith("0092")) {
					number = number.replaceFirst("0092", "0");
				}
				if (number.startsWith("92")) {
					number = number.replaceFirst("92", "0");
				}

				txtOtherAccount.setText(number);
			}
			break;

		// Any other request code runs the same query and normalization as code 1.
		default:
			if (resultCode == Activity.RESULT_OK) {

				Uri contactData = data.getData();
				Cursor c = getActivity().getContentResolver().query(
						contactData, null, null, null, null);
				c.moveToFirst();
				String number = c.getString(c.getColumnIndexOrThrow(
						ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(
						" ", "").trim().replace("-", "");
				c.close();
				if (number.startsWith("+92")) {
					number = number.replaceFirst("\\+92", "0");
				}
				if (number.startsWith("0092")) {
					number = number.replaceFirst("0092", "0");
				}
				if (number.startsWith("92")) {
					number = number.replaceFirst("92", "0");
				}
			}
			break;
		}
	}
}
