/*
 * Lets the user look up a government-payment bill and then hands off to the PIN screen that pays
 * it. The provider list comes from Session.providersMap, and the funding-account spinner is built
 * from SubMenuActivity.HRAAccount. Submit validates the form and posts an inquiry through HTTP_.
 * The XML reply is parsed in the callback, and the bill details are left in public static fields.
 * The fragment then routes to the PIN screen, the login screen or an error screen, in whichever
 * tab QuickPayFragment.quickpayFlag selects.
 */
package com.dalrira.mcblite.payments.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Tabs are swapped with getFragmentManager().replace, so the callbacks must find the fragment
 * still attached before they touch the activity or the manager.
 */
public class GovtPaymentsFragment extends Fragment {
	String amount, pin, dateTime, txnID, availableBalance, code, principalAmount,
			fee, Donation;

	/**
	 * Index 0 is a placeholder that the submit handler rejects, so the user must make a real
	 * choice.
	 */
	String[] multipleAccounts={"Select Account","MCB Lite","Lite Remit"};
	String[] singleAccount={"Select Account","MCB Lite"};
	public static String amountDue;
    NodeList children;
    Activity context;
    public static String quickpay;
    ArrayAdapter<String> accountListAdapter;


	private static final String ARG_PARAM1 = "transaction";
	private static final String ARG_PARAM2 = "param2";

	ProgressDialog pd;
	ViewGroup container;

    
    /**
     * Evaluated once, when the instance is constructed and before onCreate runs, through the
     * overridable providersKey(); a subclass gets its own list this way.
     */
    List<Providers> companies=Session.providersMap.get(providersKey());
	

	TransactionModel txnModel;

    public static String accountType;
    EditText consumerNumber,QuickPay;
    Spinner provider_govtPayments,TOAccountList;
    Button btnsubmit,btnback;
    /**
     * Holds the reply's first child text, and is read again after the try block to choose the
     * branch.
     */
    static String response;
    public static String providerName;
    public static String providerCode;
    public static String consumerNum;
    public static String txnRef,minAmount,maxAmount;

	/**
	 * The model travels in the arguments bundle, so it survives when the system recreates the
	 * fragment; onCreate reads it back.
	 */
	public static GovtPaymentsFragment newInstance(TransactionModel model) {
		GovtPaymentsFragment fragment = new GovtPaymentsFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1, model);
		fragment.setArguments(args);
		return fragment;
	}

	public GovtPaymentsFragment() {
		// Required empty public constructor
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			txnModel = (TransactionModel) getArguments().getSerializable(
					ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.container = container;
		
		View mainLayout = inflater.inflate(R.layout.fragment_govt_payments,
				container, false);
		consumerNumber=mainLayout.findViewById(R.id.otherAccount_GovtPaymentInquiry);
		QuickPay = mainLayout.findViewById(R.id.txtQuickPay);
		provider_govtPayments=mainLayout.findViewById(R.id.provider_GovtPaymentInquiry);
		TOAccountList = mainLayout.findViewById(R.id.TOAAccountList);



        // The spinner shows each provider through its toString(), and submitTransaction casts the
        // selected item back to Providers.
        ArrayAdapter<Providers> spinnerArrayAdapter = new ArrayAdapter<Providers>(getActivity(), android.R.layout.simple_spinner_item, companies); 
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provider_govtPayments.setAdapter(spinnerArrayAdapter);
		// Restricts the consumer number to a numeric keyboard only when the flag is exactly
		// "false" (case ignored); any other value keeps the layout's input type.
		if(PayUtilityBillsFragment.ANSEnable.equalsIgnoreCase("false")){
			consumerNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		populateSpinner();

		if(QuickPayFragment.quickpayFlag) {
			provider_govtPayments.setEnabled(false);
			consumerNumber.setEnabled(false);
			QuickPay.setEnabled(false);

			// This must come after the adapter is set, because setSelection on an empty spinner
			// has nothing to select.
			provider_govtPayments.setSelection(QuickPayFragment.govtPaymentsLoopIndex);
			// In quick-pay mode the provider, consumer number and name are taken from the chosen
			// saved entry and locked, so only the account choice is left to the user.
			consumerNumber.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getOtherAccount());
			QuickPay.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getShortName());
		}

		btnsubmit=mainLayout.findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Every check runs, rather than returning on the first failure, so both field
				// errors can show at once.
				boolean isValid=true;
				
				if (!Util.isValidConsumerNo(consumerNumber.getText().toString())) {
					isValid=false;
					consumerNumber
							.setError("Please provide a valid Consumer Number.\n");
				}	
				// The beneficiary name is optional; it is validated only when something was typed.
				if(QuickPay.getText().toString().length()>0){
					if (!Util.isValidbenName(QuickPay.getText().toString())) {
						isValid=false;
						QuickPay.setError("Please provide a valid Benificiary Name.");
					}
				}
				if(isValid){
					// The account is checked only once the fields are valid, so an unset account
					// shows a toast and not a field error.
					if(TOAccountList.getSelectedItem().equals("Select Account"))
						Toast.makeText(getActivity(),"Please Select Account Type", Toast.LENGTH_LONG).show();
					else{
						// Only the remittance option sends "HRA"; any other real choice sends the
						// default account label.
						if(TOAccountList.getSelectedItem().toString().equals("Lite Remit"))
							accountType="HRA";
						else{
							accountType="MCB Lite";
						}
						submitTransaction();
					}
				}
										}
		});
		
		btnback=mainLayout.findViewById(R.id.btnBack);
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to whatever screen pushed this form.
				getFragmentManager().popBackStack();
				
			}
		});
		
		return mainLayout;
	}

	private void submitTransaction() {
		// The cast holds because the provider adapter holds only Providers objects.
		Providers curr_provider=(Providers) provider_govtPayments.getSelectedItem();
		
		// These statics, and those set on success, are left for the next screens to read after
		// this fragment is replaced.
		providerName=curr_provider.getName();
        providerCode = curr_provider.getCode();
		consumerNum=consumerNumber.getText().toString();
		quickpay=QuickPay.getText().toString();
		Utilities.hideKeyboard(getActivity());
		// The same account type value chosen on submit goes into the request parameters.
		List<NameValuePair> values=new RequestParameters().getPayUtilityBills(providerCode, consumerNum, accountType);
		HTTP_ http=new HTTP_(values, new AsyncHttpResponseHandler(){

			public void onProgress(int bytesWritten, int totalSize) {
				
				
				super.onProgress(bytesWritten, totalSize);
			}
			// pd is a field, so onFinish can dismiss the same dialog that onStart showed.
			public void onStart() {
				pd = Utilities.getProgressDialog(getActivity(), 
						"Please wait!", "Processing your request...",0);
				if (pd != null && !pd.isShowing()) {
					pd.show();
				}
				super.onStart();
			}
			public void onFinish() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				super.onFinish();
			}
			
			public void onSuccess(int statusCode, String content) {
				// A response can arrive after the user has left; without this guard getActivity()
				// and getFragmentManager() could be null.
				if (!isAdded()) {
					return;
				}
				if(statusCode==200){
					try {
					    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					    // Entity references are kept as nodes instead of being expanded into their
					    // content while the reply is parsed.
					    factory.setExpandEntityReferences(false);
						 DocumentBuilder builder = factory.newDocumentBuilder();
						 InputSource is = new InputSource();
						 is.setCharacterStream(new StringReader(content));
						 Document doc = builder.parse(is);
						 NodeList root = doc.getElementsByTagName("agApp");
						 // If there is no agApp element, item(0) is null and the dereference
						 // throws; the catch below then shows the generic failure screen.
						 children = root.item(0).getChildNodes();
						 response=children.item(0).getTextContent();	
						 // The token's position depends on the reply. With "00" the children run
						 // code, ?, min, max, due, ref, token, so the token is item 6. Otherwise
						 // it is item 2.
						 PersistanceMemory.savePreferences("tokenNo", response.contentEquals("00") ? children.item(6).getTextContent() : children.item(2).getTextContent());
					} catch (Exception e) {
						// Any parse or lookup error ends in the same "not available" screen, and
						// the return keeps the branch below from reading a stale response.
						e.printStackTrace();
						if(QuickPayFragment.quickpayFlag){
							getFragmentManager().beginTransaction().replace(R.id.myAccountTab,
									new Response_Error__Fragment("Failed!","Sorry we are currently not available\nPlease try later.",""),"")
									.addToBackStack("")
					    	        .commitAllowingStateLoss();
						}
						else{
							getFragmentManager().beginTransaction().replace(R.id.paymentTab,
									new Response_Error__Fragment("Failed!","Sorry we are currently not available\nPlease try later.",""),"")
									.addToBackStack("")
					    	        .commitAllowingStateLoss();
						}
						return;
					}
					// The success path fills the bill statics from children 2 to 5 and calls
					// saveBill before the PIN screen is built, so the next screen finds them set.
					if(response.contentEquals("00")){
						minAmount=children.item(2).getTextContent();
						maxAmount=children.item(3).getTextContent();
						amountDue=children.item(4).getTextContent();
						txnRef=children.item(5).getTextContent();
						saveBill();

						String description="Utility Bill Inquiry Successful.\n\n"+"Minimum Amount: "+minAmount+"\n"+"Maximum Amount: "
								+maxAmount+"\n"+"Due Amount: "+amountDue+"\n"+"Transaction Reference: "+txnRef;
						
						if(QuickPayFragment.quickpayFlag){
							getFragmentManager().beginTransaction().replace(R.id.myAccountTab,secondScreen(description) , "")
							.addToBackStack("form1").commitAllowingStateLoss();
						}
						else{
							getFragmentManager().beginTransaction().replace(R.id.paymentTab,secondScreen(description) , "")
							.addToBackStack("form1").commitAllowingStateLoss();
						}
					}

					else if(response.startsWith("5018")){
						// The token-expiry check runs before the "=" check, so an expiry reply
						// that holds "=" still leads to login.
						Toast.makeText(getActivity(),"Transaction Token has Expired",Toast.LENGTH_LONG).show();
						Intent intent=new Intent(getActivity(),LoginPageActivity.class);
						startActivity(intent);
						// The current activity is finished, so Back cannot return to a session
						// that has expired.
						getActivity().finish();
					}
					else if(response.contains("=")){
						// Only the text after the first "=" is shown; for "code=Bill not found"
						// the message is "Bill not found".
						int index=response.indexOf("=");
						if(QuickPayFragment.quickpayFlag){
							getFragmentManager().beginTransaction().replace(R.id.myAccountTab,
									new Response_Error__Fragment("Unsuccessful",response.substring(index+1),""),"")
									.addToBackStack("")
					    	        .commitAllowingStateLoss();
						}
						else{
							getFragmentManager().beginTransaction().replace(R.id.paymentTab,
									new Response_Error__Fragment("Unsuccessful",response.substring(index+1),""),"")
									.addToBackStack("")
					    	        .commitAllowingStateLoss();
						}
					}
					else{
						// Any other reply is shown verbatim as the error text.
						if(QuickPayFragment.quickpayFlag){
							getFragmentManager().beginTransaction().replace(R.id.myAccountTab,
									new Response_Error__Fragment("Unsuccessful",response,""),"")
									.addToBackStack("")
					    	        .commitAllowingStateLoss();
						}
						else{
							getFragmentManager().beginTransaction().replace(R.id.paymentTab,
									new Response_Error__Fragment("Unsuccessful",response,""),"")
									.addToBackStack("")
					    	        .commitAllowingStateLoss();
						}
					}

				}
				else{
					// A non-200 status that still reached onSuccess gets the same generic failure
					// screen as a parse error.
					if(QuickPayFragment.quickpayFlag){
						getFragmentManager().beginTransaction().replace(R.id.myAccountTab,
								new Response_Error__Fragment("Failed!","Sorry we are currently not available\nPlease try later.",""),"")
								.addToBackStack("")
				    	        .commitAllowingStateLoss();
					}
					else{
						getFragmentManager().beginTransaction().replace(R.id.paymentTab,
								new Response_Error__Fragment("Failed!","Sorry we are currently not available\nPlease try later.",""),"")
								.addToBackStack("")
				    	        .commitAllowingStateLoss();
					}
				}
				super.onSuccess(statusCode, content);
			}
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Network or HTTP failures arrive here; the user sees a fixed "Host not
				// responding" screen whatever the status.
				if (!isAdded()) {
					return;
				}
				
				Util.getHttpCodeMessage(statusCode);
				if(QuickPayFragment.quickpayFlag){
					getFragmentManager().beginTransaction().replace(R.id.myAccountTab,
							new Response_Error__Fragment("Failed!","Host not responding.\nplease try later",""),"")
							.addToBackStack("")
			    	        .commitAllowingStateLoss();
				}
				else{
					getFragmentManager().beginTransaction().replace(R.id.paymentTab,
							new Response_Error__Fragment("Failed!","Host not responding.\nplease try later",""),"")
							.addToBackStack("")
			    	        .commitAllowingStateLoss();
				}
				super.onFailure(statusCode, headers, responseBody, error);
			}
			public void onRetry() {
				
				super.onRetry();
			}
		});
		// The request is sent only here; every callback above runs after this returns.
		http.init();
	}

	/** Session.providersMap key of the providers offered; PayUtilityBillsFragment uses "UTILITIES". */
	String providersKey() {
		return "GOVT_PAYMENTS";
	}

	/**
	 * SecondScreenFormFragment reads the bill from the statics of the class its transaction names;
	 * this class's own are already set, PayUtilityBillsFragment copies them into its own.
	 */
	void saveBill() {
	}

	/** The PIN screen that pays the bill found by the inquiry. */
	Fragment secondScreen(String description) {
		return SecondScreenFormFragment.newInstance("Govt. Payments", description, null, "GOVTPAYMENT");
	}

	public void populateSpinner(){
		// Three choices are offered only when a non-empty HRA account exists; a null or empty
		// value leaves just the placeholder and the default account.
		if(SubMenuActivity.HRAAccount != null && !SubMenuActivity.HRAAccount.equalsIgnoreCase("")){
			accountListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, multipleAccounts);
		}
		else if(SubMenuActivity.HRAAccount == null || SubMenuActivity.HRAAccount.equalsIgnoreCase("")){
			accountListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, singleAccount);
		}
		// The two branches above are complementary, so accountListAdapter is always set by this
		// point.
		accountListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		TOAccountList.setAdapter(accountListAdapter);
	}
}
