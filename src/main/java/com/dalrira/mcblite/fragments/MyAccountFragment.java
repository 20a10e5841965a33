/*
 * Builds the My Account submenu: onCreate fills a list of six TransactionModel entries,
 * onCreateView inflates one row per entry into myAccountSubMenus, and clickMenu opens the screen
 * for the tapped row. Each row carries its model as the view tag. The click handler chooses the
 * target fragment by comparing the model's name with fixed strings, so the names set in onCreate
 * and the strings in clickMenu have to stay identical.
 */
package com.dalrira.mcblite.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.mcblite.R;
import com.dalrira.mcblite.myaccount.fragments.BalanceInquiryFragment;
import com.dalrira.mcblite.myaccount.fragments.ChangeMobilePinFragment;
import com.dalrira.mcblite.myaccount.fragments.MinistatmentFragment;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.myaccount.fragments.ReportLostCardFragment;
import com.dalrira.mcblite.myaccount.fragments.UpdateMobileOperatorFragment;
import com.dalrira.mcblite.transaction.model.SessionTimer;
import com.dalrira.mcblite.transaction.model.TransactionModel;

import java.util.ArrayList;
import java.util.List;

public class MyAccountFragment extends Fragment {
	Context context;
	ViewGroup container;
	LinearLayout menusList;
	/**
	 * Filled in onCreate, which replaces any list given earlier to setTransactionsModels. A list
	 * set after onCreateView does not change rows already built.
	 */
	private List<TransactionModel> transactionsModels;

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is already set here because onAttach runs before onCreate.
		SessionTimer.getInstance(this.getActivity());
		context=this.getActivity();
		transactionsModels = new ArrayList<TransactionModel>();
		// The list order here is the order of the rows on screen. The fragment passed into each
		// model is not the one clickMenu opens; clickMenu calls each class's newInstance with the
		// model instead.
		TransactionModel balanceInquiry = new TransactionModel(1, R.drawable.balance_inquiry, "Balance Inquiry", "XYZ", true, true, new BalanceInquiryFragment(), null, null);
		TransactionModel miniStatement = new TransactionModel(1, R.drawable.mini_statement, "Mini-Statement", "XYZ", true, true, new MinistatmentFragment(), null, null);
		TransactionModel quickPay = new TransactionModel(1, R.drawable.quickpay_lite, "Quick Pay", "XYZ", true, true, new QuickPayFragment(), null, null);
		TransactionModel updatemobileOp = new TransactionModel(1, R.drawable.mini_statement, "Update Mobile Operator", "XYZ", true, true, new UpdateMobileOperatorFragment(), null, null);
		TransactionModel changePin = new TransactionModel(1, R.drawable.mini_statement, "Change Mobile PIN", "XYZ", true, true, new ChangeMobilePinFragment(), null, null);
		TransactionModel reportLostCard = new TransactionModel(1, R.drawable.mini_statement, "Report Lost Card", "XYZ", true, true, new ReportLostCardFragment(), null, null);
		
		transactionsModels.add(balanceInquiry);
		transactionsModels.add(miniStatement);
		transactionsModels.add(quickPay);
		transactionsModels.add(updatemobileOp);
		transactionsModels.add(changePin);
		transactionsModels.add(reportLostCard);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container=container;
		View rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
		menusList=rootView.findViewById(R.id.myAccountSubMenus);
		// Reads through the getter, so a list given to setTransactionsModels between onCreate and
		// this call is the one drawn.
		List<TransactionModel> transactionsModels=getTransactionsModels();
			for(int i=0;i<transactionsModels.size();i++){
				final TransactionModel model = transactionsModels.get(i);
				// onCreateView already runs on the main thread, where runOnUiThread runs the block
				// at once. Rows are therefore added in list order before rootView is returned.
				getActivity().runOnUiThread(new Runnable() {
			          public void run() {

					final LinearLayout itemView=(LinearLayout)inflater.inflate(R.layout.layout_list_menu_item, null);
					ImageView txnIcon=itemView.findViewById(R.id.txnIcon);
					TextView txnName=itemView.findViewById(R.id.txnName);
					txnIcon.setImageResource(model.getIconId());
					txnName.setText(model.getName());
					
					menusList.addView(itemView);
					// clickMenu reads this tag to get the model for the tapped row.
					itemView.setTag(model);
					itemView.setOnClickListener(new clickMenu());
					}
				});				
			}

		return rootView;
	}
	/**
	 * Opens the transaction whose name matches, replacing the content of myAccountTab under
	 * back-stack name "tabMenu". A name matching none of the branches does nothing.
	 */
	class clickMenu implements OnClickListener {
		@Override
		public void onClick(View v) {

			TransactionModel model=(TransactionModel)v.getTag();
			if("Balance Inquiry".equals(model.getName())){	
				// The fragment tag repeats the menu name, so the opened screen can be found with
				// findFragmentByTag under that name.
				getFragmentManager().beginTransaction().replace(R.id.myAccountTab,BalanceInquiryFragment.newInstance(model),"Balance Inquiry").addToBackStack("tabMenu").commitAllowingStateLoss();
			}
			else if("Mini-Statement".equals(model.getName())){		
				getFragmentManager().beginTransaction().replace(R.id.myAccountTab,MinistatmentFragment.newInstance(model),"Mini-Statement").addToBackStack("tabMenu").commitAllowingStateLoss();
			}
			else if("Quick Pay".equals(model.getName())){		
				getFragmentManager().beginTransaction().replace(R.id.myAccountTab,QuickPayFragment.newInstance(model),"Quick Pay").addToBackStack("tabMenu").commitAllowingStateLoss();
			}
			else if("Update Mobile Operator".equals(model.getName())){		
					getFragmentManager().beginTransaction().replace(R.id.myAccountTab,UpdateMobileOperatorFragment.newInstance(model),"Update Mobile Operator").addToBackStack("tabMenu").commitAllowingStateLoss();
				}
			else if("Change Mobile PIN".equals(model.getName())){
				getFragmentManager().beginTransaction().replace(R.id.myAccountTab,ChangeMobilePinFragment.newInstance(model),"Change Mobile PIN").addToBackStack("tabMenu").commitAllowingStateLoss();
			}
			else if("Report Lost Card".equals(model.getName())){
				getFragmentManager().beginTransaction().replace(R.id.myAccountTab,ReportLostCardFragment.newInstance(model),"Report Lost Card").addToBackStack("tabMenu").commitAllowingStateLoss();
			}
			
		}
	}

	public void onButtonPressed(Uri uri) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public List<TransactionModel> getTransactionsModels() {
		return transactionsModels;
	}

	public void setTransactionsModels(List<TransactionModel> transactionsModels) {
		this.transactionsModels = transactionsModels;
	}
	
	
}
