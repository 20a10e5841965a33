/*
 * Confirmation step for paying another user: the amount, target account, transaction type and OTP
 * flag arrive as arguments, and the user only enters a PIN. submitTransaction picks the request
 * from static state held by MCBliteUserFragment (quickpay, accountType) and QuickPayFragment
 * (quickpayFlag), then sendMCBLITE posts it. Each response path reads quickpayFlag again to decide
 * whether the result fragment replaces the myAccountTab or the transferTab container, so that flag
 * must not change while a request is running.
 */
package com.dalrira.mcblite.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellanex.agmiddleware.dto.response.AgAppResponse;
import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.dalrira.mcblite.transfer.fragments.MCBliteUserFragment;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SecondScreen_mcbLiteUserFragment extends Fragment {
	private static final String ARG_PARAM1 = "transaction";
	private static final String ARG_PARAM2 = "param2";

	String title, msg, transaction, amount, otpEnabled, otp, OtherAccount;
	ViewGroup container;
	HashMap<String, Object> map;
	Activity context;
	EditText txtPin, txtAccount;
	Button btnsubmit, btnback;
	TransactionModel txnModel;
	ProgressDialog pd;

	/**
	 * All values travel as Bundle strings so they survive recreation; the amount is sent as given,
	 * with no validation on this screen.
	 */
	public static SecondScreen_mcbLiteUserFragment newInstance(String title, String msg, String txn, String FinalAmount, String otherAccount,
			String otpenabled) {
		SecondScreen_mcbLiteUserFragment fragment = new SecondScreen_mcbLiteUserFragment();
		Bundle args = new Bundle();

		args.putString("title", title);
		args.putString("amount", FinalAmount);
		args.putString("msg", msg);
		args.putString("otherAccount", otherAccount);
		args.putString("transactionType", txn);
		args.putString("otpEnabled", otpenabled);
		fragment.setArguments(args);

		return fragment;
	}

	public SecondScreen_mcbLiteUserFragment() {

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
			title = getArguments().getString("title");
			amount = getArguments().getString("amount");
			msg = getArguments().getString("msg");
			// onCreate must run before onCreateView and submitTransaction, which use these fields;
			// without arguments they stay null.
			OtherAccount = getArguments().getString("otherAccount");
			transaction = getArguments().getString("transactionType");
			otpEnabled = getArguments().getString("otpEnabled");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.container = container;
		final View view = inflater.inflate(R.layout.fragment_second_screen_mcbmobileanduser, container, false);

		txtPin = view.findViewById(R.id.txtPin);

		TextView txtTitle = view.findViewById(R.id.title);
		txtTitle.setText(title);

		TextView txtDetail = view.findViewById(R.id.txtDetail);
		txtDetail.setText(msg);

		btnsubmit = view.findViewById(R.id.btnsubmit_Credit);
		btnsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isValidForm = true;
				// Only the PIN is checked here; the amount was fixed by the caller through
				// newInstance.
				final boolean isValidPin = Util.isValidLoginPIN(txtPin.getText().toString());
				if (!isValidPin) {
					txtPin.setError("Invalid mobile number or PIN entered. Please retry or call 555-000-0000 for help.");
					isValidForm = false;
				}
				if (isValidForm) {
					submitTransaction();

					// submitTransaction has already read and cleared the PIN, so this second reset
					// only keeps the field empty.
					Utilities.resetField(txtPin);
				}

			}
		});

		btnback = view.findViewById(R.id.btnBack_Credit);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops back to the entry named 'form1', removing that entry as well.
				getFragmentManager().popBackStack("form1", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		return view;
	}

	/**
	 * Sends nothing unless the transaction type is 'MCBLITEUSER', ignoring case; every branch then
	 * hands its parameter list to sendMCBLITE.
	 */
	private void submitTransaction() {
		String pin = txtPin.getText().toString();

		// The PIN is copied to a local first, so clearing the field does not affect the request.
		Utilities.resetField(txtPin);

		List<NameValuePair> nameValuePairs = null;

		Utilities.hideKeyboard(getActivity());

		if (transaction.equalsIgnoreCase("MCBLITEUSER")) {

			// In quick pay, the shared MCBliteUserFragment.quickpay is cleared before the request
			// is built, so an empty quickpay is always sent on this path. The cleared value stays
			// for later callers.
			if (QuickPayFragment.quickpayFlag) {
				MCBliteUserFragment.quickpay = "";
				nameValuePairs = new RequestParameters().getMCBLiteUser(amount, OtherAccount, pin, MCBliteUserFragment.quickpay, otpEnabled, otp,MCBliteUserFragment.accountType);
				sendMCBLITE(nameValuePairs);
			} else {
				// Outside quick pay, a blank quickpay (after trim) selects the request without a
				// beneficiary, which also omits accountType.
				if (MCBliteUserFragment.quickpay.trim().contentEquals("")) {
					nameValuePairs = new RequestParameters().getMCBLiteUserWithoutBene(amount, OtherAccount, pin, otpEnabled, otp);
					sendMCBLITE(nameValuePairs);
				} else {
					// A non-blank quickpay is sent along with accountType as read from
					// MCBliteUserFragment at this moment.
					nameValuePairs = new RequestParameters().getMCBLiteUser(amount, OtherAccount, pin, MCBliteUserFragment.quickpay, otpEnabled, otp,MCBliteUserFragment.accountType);
					sendMCBLITE(nameValuePairs);
				}

			}
		}

	}

	/**
	 * Wraps the request in a handler that shows a progress dialog while it runs and, on each
	 * outcome, pushes a success or error fragment onto the back stack, then passes both to HTTP_.
	 */
	void sendMCBLITE(List<NameValuePair> nameValuePairs) {

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			// The dialog goes into the pd field so onFinish can dismiss the same one after success
			// or failure.
			public void onStart() {

				// called before request is started
				pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...",
						0);
				if (pd != null && !pd.isShowing()) {
					pd.show();
				}
				super.onStart();
			}

			public void onFinish() {
				// called when request is finished
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				super.onFinish();
			}

			public void onSuccess(int statusCode, String responseString) {
				// A late response after the fragment is detached is dropped, since
				// getFragmentManager would then return null.
				if (!isAdded()) {
					return;
				}

				if (statusCode == 200) {
					Gson gson = new Gson();
					AgAppResponse _agresponse;
					String code;
					// A body that is not JSON, is empty or lacks the response object shows the
					// unavailable error.
					try {
						_agresponse = gson.fromJson(responseString, AgAppResponse.class);
						code = _agresponse.getResponse().getCode();
					} catch (Exception e) {
						e.printStackTrace();
						// Even a parse failure honours quickpayFlag, so the error lands in the
						// same container a success would.
						if (QuickPayFragment.quickpayFlag) {
							getFragmentManager()
									.beginTransaction()
									.replace(R.id.myAccountTab,
											new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.",
													""), "").addToBackStack("").commitAllowingStateLoss();
						} else {
							getFragmentManager()
									.beginTransaction()
									.replace(R.id.transferTab,
											new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.",
													""), "").addToBackStack("").commitAllowingStateLoss();
						}
						return;
					}
					// '0000' means success; any other code shows the server's description as an
					// 'Unsuccessful' error.
					if (code.equals("0000")) {

						String successmsg = _agresponse.getResponse().getDescription();
						HashMap<String, Object> mappy = _agresponse.getAdditonalData();

						Object txnRef = mappy.get("transactionRef");
						Object pamount = mappy.get("principalAmount");
						Object otherAcc = mappy.get("otherAccount");
						// The message uses the amount and account echoed in the response, not the
						// local values: principalAmount 500, otherAccount X and transactionRef Y
						// give 'Rs 500 successfully paid', a newline, 'to X', then 'Txn Ref: Y'.
						String successMSG = "Rs " + pamount + " successfully paid\nto " + otherAcc + ("\nTxn Ref: " + txnRef);
						if (QuickPayFragment.quickpayFlag) {
							// On the quick pay path the success screen replaces myAccountTab,
							// otherwise transferTab; both add an unnamed back-stack entry, and
							// commitAllowingStateLoss lets the commit go through even after the
							// activity has saved its state.
							getFragmentManager()
									.beginTransaction()
									.replace(R.id.myAccountTab,
											new Response_Success_Fragment(title, successMSG, null), "").addToBackStack("")
									.commitAllowingStateLoss();
						} else {
							getFragmentManager()
									.beginTransaction()
									.replace(R.id.transferTab,
											new Response_Success_Fragment(title, successMSG, null), "").addToBackStack("")
									.commitAllowingStateLoss();
						}

					} else {
						if (QuickPayFragment.quickpayFlag) {
							getFragmentManager()
									.beginTransaction()
									.replace(
											R.id.myAccountTab,
											new Response_Error__Fragment("Unsuccessful", _agresponse.getResponse().getDescription(), ""),
											"").addToBackStack("").commitAllowingStateLoss();
						} else {
							getFragmentManager()
									.beginTransaction()
									.replace(
											R.id.transferTab,
											new Response_Error__Fragment("Unsuccessful", _agresponse.getResponse().getDescription(), ""),
											"").addToBackStack("").commitAllowingStateLoss();
						}

					}
				} else {
					// A status other than 200 in onSuccess shows the generic unavailable error.
					if (QuickPayFragment.quickpayFlag) {
						getFragmentManager()
								.beginTransaction()
								.replace(R.id.myAccountTab,
										new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.",
												""), "").addToBackStack("").commitAllowingStateLoss();
					} else {
						getFragmentManager()
								.beginTransaction()
								.replace(R.id.transferTab,
										new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.",
												""), "").addToBackStack("").commitAllowingStateLoss();
					}
				}
				super.onSuccess(statusCode, responseString);
			}

			public void onRetry() {
				// called when request is retried
				super.onRetry();
			}

			// Failures show one fixed 'Host not responding' message whatever the status code.
			public void onFailure(int statusCode, Header[] header, byte[] response, Throwable error) {
				if (!isAdded()) {
					return;
				}

				String msg = Util.getHttpCodeMessage(statusCode);

				if (QuickPayFragment.quickpayFlag) {
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", ""),
									"").addToBackStack("").commitAllowingStateLoss();
				} else {
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", ""),
									"").addToBackStack("").commitAllowingStateLoss();
				}

				super.onFailure(statusCode, header, response, error);
			}
		};

		new HTTP_(nameValuePairs, handler).init();

	}
}
