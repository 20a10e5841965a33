/*
 * Collects the old, new and confirm PINs, checks each one's format and sends a change-PIN request
 * asynchronously. The JSON reply is parsed with Gson into AgAppResponse. On code 0000 a success
 * fragment shows the transaction reference, and on any other code an error fragment shows the
 * server's description. Each result replaces the content of the myAccountTab container and is
 * added to the back stack, so Back returns here.
 */
package com.dalrira.mcblite.myaccount.fragments;

import android.app.Activity;
import android.app.Fragment;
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
import com.dalrira.mcblite.fragments.Response_Success_Fragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ChangeMobilePinFragment extends Fragment implements Serializable {

	private static final String ARG_PARAM1 = "transaction";
	private static final String ARG_PARAM2 = "param2";
	ProgressDialog pd;
	ProgressDialog progressDialog;
	ViewGroup container;
	TransactionModel txnModel;
	EditText oldtxtPinNo,newtxtPinNo,conformtxtPinNo;
	Button btnSubmit, btnback;
	
	Activity context;

	public static ChangeMobilePinFragment newInstance(TransactionModel model) {

		ChangeMobilePinFragment fragment = new ChangeMobilePinFragment();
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

	public ChangeMobilePinFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.container = container;
		View view = inflater.inflate(R.layout.fragment_chnage_mobile_pin,
				container, false);
		oldtxtPinNo = view.findViewById(R.id.txtOldPinNo_ChangePin);
		newtxtPinNo = view.findViewById(R.id.txtNewPinNo_ChangePin);
		conformtxtPinNo = view.findViewById(R.id.txtConformPinNo_ChangePin);
		btnSubmit = view.findViewById(R.id.btnSubmit_ChangePin);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean oldflag = true;
				boolean newflag = true;
				boolean conformnewflag = true;

				// All three fields are checked on every tap, so each invalid one shows its own
				// error; submitTransaction runs only when all three pass.
				if (!(Util.isValidLoginPassword(oldtxtPinNo.getText().toString()))) {
					oldtxtPinNo.setError("Invalid Mobile Number or PIN entered.");
					oldflag = false;
				}
				if (!(Util.isValidLoginPassword(newtxtPinNo.getText().toString()))) {
					newtxtPinNo.setError("Invalid Mobile Number or PIN entered.");
					newflag = false;
				}
				if (!(Util.isValidLoginPassword(conformtxtPinNo.getText().toString()))) {
					conformtxtPinNo.setError("Invalid Mobile Number / wallet PIN entered.");
					conformnewflag = false;
				}
				

				if (oldflag != false&&newflag!=false&&conformnewflag!=false ) {
					submitTransaction();
				}
			}
		});

		btnback = view.findViewById(R.id.btnBack_ChangePin);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();

			}
		});

		return view;
	}



	private void submitTransaction() {

		// All three values are copied before resetField clears the fields, and new and confirm are
		// both sent as typed.
		String oldPin = oldtxtPinNo.getText().toString();
		String newPin = newtxtPinNo.getText().toString();
		String conformNewPin = conformtxtPinNo.getText().toString();
		
		Utilities.resetField(oldtxtPinNo,newtxtPinNo,conformtxtPinNo);
		Utilities.hideKeyboard(getActivity());
		RequestParameters requestParameters = new RequestParameters();
		List<NameValuePair> changeMobilePinparamslist = requestParameters
				.getChangeMobilePin(oldPin, newPin, conformNewPin);
		
		
		// Callbacks run after init starts the request; pd is shared between onStart and onFinish.
		HTTP_ http = new HTTP_(changeMobilePinparamslist,
				new AsyncHttpResponseHandler() {
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
					}

					@Override
					public void onStart() {
						
						// A fresh dialog is made for each request so that onFinish can dismiss the
						// one shown for it.
						pd = Utilities
								.getProgressDialog(getActivity(),
										"Please wait!",
										"Processing your request...",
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
						// A reply arriving after the fragment is removed returns here, before any
						// fragment transaction and without calling super.onSuccess.
						if (!isAdded()) {
							return;
						}
						
						String responseErrorDiscription = "";
						HashMap<String, Object> additonalData = null;
						if (statusCode == 200) {
							Gson gson = new Gson();
							AgAppResponse jagAppresponse;
							String code;
							// A body that is not JSON, is empty or lacks the response object shows
							// the unavailable error.
							try {
								jagAppresponse = gson.fromJson(content,
										AgAppResponse.class);
								code = jagAppresponse.getResponse().getCode();
							} catch (Exception e) {
								e.printStackTrace();
								getFragmentManager()
										.beginTransaction()
										.replace(
												R.id.myAccountTab,
												new Response_Error__Fragment(
														"Failed!",
														"Sorry we are currently not available\nPlease try later.",
														""), "")
										.addToBackStack("")
										.commitAllowingStateLoss();
								return;
							}
							// The code is compared as the exact string "0000"; "00" or "0" counts
							// as a failure.
							if (code
									.equals("0000")) {
								responseErrorDiscription = jagAppresponse
										.getResponse().getDescription();
								additonalData = jagAppresponse.getAdditonalData();

								additonalData.get("availableBalance");
								// If the map has no transactionRef key this is null, and string
								// concatenation prints "Ref: null".
								Object transactionId = additonalData
										.get("transactionRef");
								additonalData.get("account");
								StringBuilder sb = new StringBuilder();
								sb.append("Mobile PIN changed. Please click on Main Menu to proceed.\n\n");
								sb.append("Ref: " + transactionId);
								
								// The success text names the reference under the "Change Mobile
								// PIN" title, with no extra button data.
								getFragmentManager()
										.beginTransaction()
										.replace(
												R.id.myAccountTab,
												new Response_Success_Fragment(
														"Change Mobile PIN",
														sb.toString(),
														null), "")
										.addToBackStack("")
										.commitAllowingStateLoss();

							} else {
								// Any other code shows the server's own description as the error
								// text.
								responseErrorDiscription = jagAppresponse
										.getResponse().getDescription();
								
								getFragmentManager()
										.beginTransaction()
										.replace(
												R.id.myAccountTab,
												new Response_Error__Fragment(
														"Unsuccessful",responseErrorDiscription,
														""), "")
										.addToBackStack("")
										.commitAllowingStateLoss();
							}

						} else {
							
							// A status other than 200 that reaches onSuccess shows the generic
							// unavailable message.
							getFragmentManager()
									.beginTransaction()
									.replace(
											R.id.myAccountTab,
											new Response_Error__Fragment(
													"Failed!",
													"Sorry we are currently not available\nPlease try later.",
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
						
						getFragmentManager()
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
		// Starts the request; the handler above then receives its start, result and finish.
		http.init();

	}

	
}
