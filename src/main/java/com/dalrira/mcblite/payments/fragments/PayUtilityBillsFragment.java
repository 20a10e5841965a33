package com.dalrira.mcblite.payments.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.dalrira.mcblite.fragments.SecondScreenFormFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;

/**
 * Utility bill payment: GovtPaymentsFragment's form and UBI inquiry over the "UTILITIES"
 * providers, paid on SecondScreenFormFragment as "UTILITYBILLPAYMENT", which reads the bill from
 * the statics of this class.
 */
public class PayUtilityBillsFragment extends GovtPaymentsFragment {
	/** Set from the login reply; "false" limits consumer numbers to digits (Util, GovtPaymentsFragment). */
	public static String ANSEnable="true";
	public static String providerCode, consumerNum, amountDue, txnRef, quickpay, accountType;

	public static PayUtilityBillsFragment newInstance(TransactionModel model) {
		PayUtilityBillsFragment fragment = new PayUtilityBillsFragment();
		Bundle args = new Bundle();
		args.putSerializable("transaction", model);
		fragment.setArguments(args);
		return fragment;
	}

	public PayUtilityBillsFragment() {
		// Required empty public constructor
	}

	@Override
	String providersKey() {
		return "UTILITIES";
	}

	@Override
	void saveBill() {
		providerCode=GovtPaymentsFragment.providerCode;
		consumerNum=GovtPaymentsFragment.consumerNum;
		amountDue=GovtPaymentsFragment.amountDue;
		txnRef=GovtPaymentsFragment.txnRef;
		quickpay=GovtPaymentsFragment.quickpay;
		accountType=GovtPaymentsFragment.accountType;
	}

	@Override
	Fragment secondScreen(String description) {
		return SecondScreenFormFragment.newInstance("Pay Utility Bills", description, null, "UTILITYBILLPAYMENT");
	}
}
