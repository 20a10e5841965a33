/*
 * Second step of a card payment: shows the title and message passed in, takes a PIN and an amount,
 * checks the amount against the minimum and maximum in the passed map, and posts a payment with
 * the map's otherAccount and transactionRef. onCreate must read the arguments before onCreateView
 * shows them. The request's handler shows a progress dialog while it runs, then replaces the
 * transferTab container with a success or error fragment chosen by HTTP status and the response
 * code. The typed amount is kept in a field so the success message can reformat it.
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
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SecondScreenCreditCardFragment extends Fragment {
	private static final String ARG_PARAM1 = "transaction";
	private static final String ARG_PARAM2 = "param2";

	String title, msg, transaction, amount;
	ViewGroup container;
	HashMap<String, Object> map;
	Activity context;
	EditText txtPin, txtAmount, txtAccount;
	Button btnsubmit, btnback;
	TransactionModel txnModel;
	ProgressDialog pd;

	/**
	 * Arguments go into a Bundle so they are restored if the fragment is recreated; the map must
	 * hold minimumAmount, maximumAmount, otherAccount and transactionRef, which the click and
	 * submit code read.
	 */
	public static SecondScreenCreditCardFragment newInstance(String title, String msg, HashMap<String, Object> map,
			String transaction) {
		SecondScreenCreditCardFragment fragment = new SecondScreenCreditCardFragment();
		Bundle args = new Bundle();

		args.putString("title", title);
		args.putString("msg", msg);
		args.putSerializable("map", map);
		args.putString("transactionType", transaction);
		fragment.setArguments(args);

		return fragment;
	}

	public SecondScreenCreditCardFragment() {

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
			title = getArguments().getString("title");
			msg = getArguments().getString("msg");
			map = (HashMap<String, Object>) getArguments().getSerializable("map");
			transaction = getArguments().getString("transactionType");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.container = container;
		final View view = inflater.inflate(R.layout.fragment_second_screen_creditcard, container, false);

		txtPin = view.findViewById(R.id.txtPin);
		txtAmount = view.findViewById(R.id.txtAmount);
		TextView txtTitle = view.findViewById(R.id.title);
		txtTitle.setText(title);
		TextView txtDetail = view.findViewById(R.id.txtDetail);
		txtDetail.setText(msg);

		btnsubmit = view.findViewById(R.id.btnsubmit_Credit);
		btnsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isValidForm = true;
				final boolean isValidPin = Util.isValidLoginPIN(txtPin.getText().toString());
				// Both checks run before any error is shown, so a bad PIN and a bad amount are
				// flagged together.
				final boolean isValidAmount = Util.isValidAmountsecoundScreen(txtAmount.getText().toString());

				if (!isValidPin) {
					txtPin.setError("Invalid mobile number or PIN entered. Please retry or call 555-000-0000 for help.");
					isValidForm = false;

				}
				if (!isValidAmount) {
					txtAmount.setError("Please provide a valid Amount.");
					isValidForm = false;
				} else {
					// Limits are read through string concatenation and parsed, so the map may hold
					// them as numbers or strings. Example: min 100, max 50000, entered 50 fails
					// the lower bound and marks the amount invalid.
					Double enteredAmount = Double.parseDouble(txtAmount.getText().toString());
					double min = Double.parseDouble(map.get("minimumAmount") + "");
					double max = Double.parseDouble(map.get("maximumAmount") + "");

					if (enteredAmount < min) {
						txtAmount.setError("Please provide a valid Amount");
						isValidForm = false;
					} else if (enteredAmount > max) {
						txtAmount.setError("Please provide a valid Amount");
						isValidForm = false;

					}
				}

				if (isValidForm) {
					// submitTransaction reads the PIN before resetField runs, so clearing it here
					// does not change the request.
					submitTransaction();

					Utilities.resetField(txtPin);
				}

			}
		});

		btnback = view.findViewById(R.id.btnBack_Credit);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops every entry above the one named 'form1' and that entry too.
				getFragmentManager().popBackStack("form1", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		return view;
	}

	/**
	 * Reads the typed amount into the amount field, builds the request from the map's otherAccount
	 * and transactionRef plus the PIN, and hands it to HTTP_ with a handler whose callbacks
	 * deliver the result.
	 */
	private void submitTransaction() {
		amount = txtAmount.getText() + "";

		String pin = txtPin.getText().toString();

		String transactionRef = map.get("transactionRef") + "";
		final String otherAccount = map.get("otherAccount") + "";
		String transactionRefText = map.get("transactionRef") + "";

		Utilities.hideKeyboard(getActivity());

		List<NameValuePair> nameValuePairs = new RequestParameters().getCreditCardPayment2(otherAccount, amount,
				transactionRefText, pin);

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			// pd is kept as a field so onFinish, which runs after success or failure, can dismiss
			// the same dialog.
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
				// The response may arrive after the fragment is detached; without this check
				// getFragmentManager could return null and the transaction would fail.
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
						getFragmentManager()
								.beginTransaction()
								.replace(R.id.transferTab,
										new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""),
										"").addToBackStack("").commitAllowingStateLoss();
						return;
					}

					// '0000' is the success code; any other code shows the server's own
					// description as the error.
					if (code.equals("0000")) {
						String successmsg = _agresponse.getResponse().getDescription();

						HashMap<String, Object> mappy = _agresponse.getAdditonalData();
						// The reference shown comes from the response's additional data, not from
						// the map that was sent.
						Object reference = mappy.get("transactionRef");
						// Appending ".00" to a whole amount makes Integer.parseInt fail, so the
						// amount is read as major units. Example: "1500" becomes "1500.00", then
						// 1500.0, then "1,500.00". An amount with paisa ("600.50") is read as is.
						if (!amount.contains("."))
							amount = amount + ".00";
						amount = convertToMajorMinorCurrency(amount);
						String successMSG = "Payment of Sample Bank VISA Credit or Pre-Paid Card\nfor " + otherAccount + " successful.\n\nAmount: "
								+ amount + "\nTxn Ref: " + reference;

						// The result screen replaces the transferTab container and adds an unnamed
						// back-stack entry; commitAllowingStateLoss lets the commit go through
						// even after the activity has saved its state.
						getFragmentManager()
								.beginTransaction()
								.replace(R.id.transferTab,
										new Response_Success_Fragment("Visa Credit/Pre-paid Card", successMSG, null), "")
								.addToBackStack("").commitAllowingStateLoss();
					} else {
						getFragmentManager()
								.beginTransaction()
								.replace(
										R.id.transferTab,
										new Response_Error__Fragment("Unsuccessful", _agresponse.getResponse().getDescription(), ""),
										"").addToBackStack("").commitAllowingStateLoss();
					}
				} else {

					// Any status other than 200 reaching onSuccess shows the generic unavailable
					// error.
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.transferTab,
									new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""),
									"").addToBackStack("").commitAllowingStateLoss();
				}
				super.onSuccess(statusCode, responseString);
			}

			public void onRetry() {
				// called when request is retried
				super.onRetry();
			}

			// Network or HTTP failures show one fixed message whatever the status code.
			public void onFailure(int statusCode, Header[] header, byte[] response, Throwable error) {
				if (!isAdded()) {
					return;
				}

				String errormsg = Util.getHttpCodeMessage(statusCode);

				getFragmentManager()
						.beginTransaction()
						.replace(R.id.transferTab,
								new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", ""), "")
						.addToBackStack("").commitAllowingStateLoss();

				super.onFailure(statusCode, header, response, error);
			}
		};

		new HTTP_(nameValuePairs, handler).init();

	}

	/**
	 * Whole-number strings are read as minor units and split by 100: '150050' gives 1500 and 50,
	 * then 1500.50, formatted '1,500.50'; '105' gives '1.05' because the remainder is zero-padded.
	 * Negatives are made positive. Strings Integer.parseInt rejects, such as '600.50' or a value
	 * beyond int range, are parsed as major units instead. Non-numeric text throws from
	 * parseDouble.
	 */
	static String convertToMajorMinorCurrency(String amount) {
		String amountTrim = amount.trim();
		Integer inAmount;
		double amountTemp;
		try {
			inAmount = Integer.parseInt(amountTrim);
			if (inAmount < 0)
				inAmount = inAmount * -1;
			Integer mainAmount = inAmount / 100;
			Integer redAmount = (inAmount % 100);
			amountTemp = Double.parseDouble(mainAmount + "." + (redAmount < 10 ? "0" + redAmount : redAmount));
		} catch (NumberFormatException nfe) {
			amountTemp = Double.parseDouble(amountTrim);
			if (amountTemp < 0)
				amountTemp = amountTemp * (-1);
		}

		// The pattern has no required integer digit, so amounts below one print without a leading
		// zero: 0.5 becomes '.50'.
		DecimalFormat df = new DecimalFormat("#,###.00");
		return df.format(amountTemp);
	}
}
