/*
 * Shows one line of text and a Done button that pops the fragment back stack. The text comes from
 * the arguments bundle, which is filled either by newInstance with a serialized transaction model
 * or by the one-string constructor. onCreate reads the bundle, and onCreateView then puts the text
 * into the view.
 */
package com.dalrira.mcblite.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrira.mcblite.R;
import com.dalrira.mcblite.transaction.model.TransactionModel;

import java.io.Serializable;

public class View_QuickPay extends Fragment implements Serializable {

	/**
	 * Key under which newInstance stores the transaction; onCreate reads the same key back.
	 */
	private static final String ARG_PARAM1 = "transaction";
	ViewGroup container;
	TextView benName;
	Button Done;
	
	/**
	 * Text to show, set in onCreate; it stays null when the fragment has no arguments.
	 */
	String message;
	public static View_QuickPay newInstance(TransactionModel transaction) {

		View_QuickPay fragment = new View_QuickPay();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1, transaction);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The text goes into the arguments bundle rather than a field, so onCreate reads it the same
	 * way as a transaction passed to newInstance.
	 */
	@SuppressLint("ValidFragment")
	public View_QuickPay(String message) {
		Bundle args = new Bundle();
		args.putString("message", message);
		setArguments(args);
	}
	public View_QuickPay(){}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			TransactionModel transaction = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
			// A stored transaction takes precedence, and its name is shown; otherwise the
			// "message" string is used, which is null if neither was stored.
			message = transaction != null ? transaction.getName() : getArguments().getString("message");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.container = container;
		View view = inflater.inflate(R.layout.fragment_view_quickpay, container, false);
		benName=view.findViewById(R.id.tvBenName);
		benName.setText(message);
		
		Done = view.findViewById(R.id.btnDone);
		Done.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Done removes this fragment by popping the back stack, returning to the screen
		    	// shown before it.
		    	getFragmentManager().popBackStack();
		    	
		    }
		});

		return view;
	}
}
