/*
 * Collects a Visa card number, checks it with Util.isValidVisaCard, and sends it through HTTP_
 * with parameters built by RequestParameters.getCreditCardPayment. The asynchronous handler shows
 * a progress dialog from onStart to onFinish and parses the JSON reply with Gson into
 * AgAppResponse. On response code "0000" it replaces the transferTab container with
 * SecondScreenCreditCardFragment, passing the amount limits and the transaction reference. Every
 * other outcome replaces the container with Response_Error__Fragment.
 */
package com.dalrira.mcblite.transfer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sellanex.agmiddleware.dto.response.AgAppResponse;
import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.Response_Error__Fragment;
import com.dalrira.mcblite.fragments.SecondScreenCreditCardFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class CreditCardPaymentFragment extends Fragment {

	TransactionModel txnModel;

	/**
	 * Created in onStart and dismissed in onFinish; it is a field because those are separate
	 * callbacks of the handler.
	 */
	ProgressDialog pd;
	ViewGroup container;
	Button btnsubmit , btnback;    
	EditText txtVisaNoCredit , txtAccount;
	private static final String ARG_PARAM1 = "transaction";
	private static final String ARG_PARAM2 = "param2";
	
	
	Activity context;

	/**
	 * Stores the model in the arguments bundle under ARG_PARAM1, where onCreate reads it back; the
	 * framework keeps arguments when it re-creates the fragment, unlike constructor values.
	 */
	public static CreditCardPaymentFragment newInstance(TransactionModel model) {
		CreditCardPaymentFragment fragment = new CreditCardPaymentFragment();
		Bundle args = new Bundle();	
		args.putSerializable(ARG_PARAM1, model);
		fragment.setArguments(args);
		return fragment;
	}

	public CreditCardPaymentFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent when the empty constructor is used instead of newInstance, and
		// txnModel then stays null.
		if (getArguments() != null) {
			txnModel=(TransactionModel) getArguments().getSerializable(ARG_PARAM1);
			
		}
	}

	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = container;
		View rootView = inflater.inflate(R.layout.fragment_credit_card_payment, container,
				false);

		initializeUI(rootView);

		return rootView;
	}

	private void initializeUI(View view) {

		
		txtVisaNoCredit =view.findViewById(R.id.txtVisaNo_Credit);

		btnsubmit = view.findViewById(R.id.btnsubmit_Credit);

		btnsubmit.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					boolean isValid = true;  

					// Only the card number is validated. An invalid entry puts an error on the
					// field and no request is sent.
					if (!Util.isValidVisaCard(txtVisaNoCredit.getText().toString())) {
						txtVisaNoCredit.setError("Please provide a valid card number.");
						isValid = false;				
					}


					if (isValid) {
						submitTransaction();
		
					}

				}
			});
			
			btnback = view.findViewById(R.id.btnBack_Credit);
			btnback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returns to whatever screen sat on the back stack before this form.
					getFragmentManager().popBackStack();
				}
			});

			
	}
	


	private void submitTransaction() {   	 

		// Read once into a final local so the anonymous handler can use it, and so the map and
		// summary show the number that was actually sent.
		final String txtvisacardno=txtVisaNoCredit.getText().toString();		
		Utilities.hideKeyboard(getActivity());		
		RequestParameters parameters = new RequestParameters();
		List<NameValuePair> params = parameters.getCreditCardPayment(txtvisacardno);

		HTTP_ http = new HTTP_(params,new AsyncHttpResponseHandler() {			

			@Override
			public void onProgress(int bytesWritten, int totalSize) {					
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onStart() {
				pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
				// The isShowing checks keep show and dismiss from each acting twice on the same
				// dialog.
				if (pd!=null && !pd.isShowing()) {
					pd.show();
				}
				super.onStart();

			}

			@Override
			public void onFinish() {
				if (pd!=null && pd.isShowing()) {
					pd.dismiss();
				}
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {					
				// The reply can arrive after the fragment has been detached; returning here keeps
				// the fragment transactions below from running on a fragment that has no activity.
				if (!isAdded()) {
					return;
				}

				if (statusCode==200) {
					Gson gson = new Gson();
					AgAppResponse response;
					String code;
					// Any parse failure, including a reply with no response object, goes to the
					// generic unavailable screen and returns. This means code is always set when
					// the checks below run.
					try {
						response=gson.fromJson(content, AgAppResponse.class);
						code=response.getResponse().getCode();
					} catch (Exception e) {
						e.printStackTrace();
						Response_Error__Fragment fragment = new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "");
						getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();
						return;
					}

					
					if (code.equals("0000")) {

						String message=response.getResponse().getDescription();
						HashMap<String, Object> map=response.getAdditonalData();

						Object minAmount=map.get("minimumAmount");
						Object maxAmount=map.get("maximumAmount");
						Object txnref=map.get("transactionRef");

						// Thousands separators are stripped before parsing; for example "1,500.00"
						// becomes "1500.00" and then 1500.0. The map gets the doubles, while the
						// summary text below still shows the server's original strings.
						double minimumAmount=Double.parseDouble(minAmount.toString().replaceAll(",", ""));
						double maximumAmount=Double.parseDouble(maxAmount.toString().replaceAll(",", ""));

						map.put("minimumAmount", minimumAmount);
						map.put("maximumAmount", maximumAmount);
						// The card number travels with the limits and the reference so the next
						// screen has everything in one map.
						map.put("otherAccount", txtvisacardno);
						map.put("transactionRef", txnref);

						String body="Sample Bank VISA Credit or Pre-Paid Card"+"\n\n"+"Visa Card No: "+txtvisacardno+
								"\nMinimum Amount: Rs "+minAmount+
								"\nOutstanding / Max Reload: Rs "+maxAmount;

						SecondScreenCreditCardFragment fragment= SecondScreenCreditCardFragment.newInstance("Visa Credit/Pre-paid Card", body,map,"CREDITCARDPAYMENT");
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						// commitAllowingStateLoss lets the replace proceed even after the activity
						// has saved its state, at the cost of the change being lost if that state
						// is restored. This entry is named form1, unlike the unnamed error
						// entries.
						transaction.replace(R.id.transferTab, fragment, "").addToBackStack("form1").commitAllowingStateLoss();

					}


					else {
						Response_Error__Fragment fragment = new Response_Error__Fragment("Unsuccessful", response.getResponse().getDescription(), ""); 
						getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();

					}

				}
				else {

					Response_Error__Fragment fragment = new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "");
					getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();
				}

				super.onSuccess(statusCode, content);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable e) {
				if (!isAdded()) {
					return;
				}
				Util.getHttpCodeMessage(statusCode);

				// The status code is passed to Util.getHttpCodeMessage, but the screen always
				// shows the same fixed host message.
				Response_Error__Fragment fragment = new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", "");				
				getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();
				
				super.onFailure(statusCode, headers, errorResponse, e);
			}

			@Override
			public void onRetry() {
				super.onRetry();
			}

		});
		http.init();

	}



} // end Fragment
