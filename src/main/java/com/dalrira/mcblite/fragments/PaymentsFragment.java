/*
 * Builds the Payments tab menu and opens the payment screen for the row the user taps. onCreate
 * fills txnModels with five TransactionModel entries. onCreateView inflates one row per entry into
 * the myAccountSubMenus layout and tags each row with its model. The clickMenu listener reads that
 * tag back and picks which payment screen replaces the paymentTab container. Every screen it opens
 * is pushed under the back-stack name "tabMenu", which Response_Success_Fragment pops to bring
 * this menu back.
 */
package com.dalrira.mcblite.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.mcblite.R;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.payments.fragments.BuyTopUpsFragment;
import com.dalrira.mcblite.payments.fragments.GovtPaymentsFragment;
import com.dalrira.mcblite.payments.fragments.MakeDonationsFragment;
import com.dalrira.mcblite.payments.fragments.PayMobileBillsFragment;
import com.dalrira.mcblite.payments.fragments.PayUtilityBillsFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transfer.fragments.CreditCardPaymentFragment;

import java.util.ArrayList;

public class PaymentsFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes the two strings under and onCreate reads them back from.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    LinearLayout menusList;
    Context context;
    /**
     * Filled in onCreate and read in onCreateView, so rows appear on screen in the order of the
     * add calls below.
     */
    ArrayList<TransactionModel> txnModels = new ArrayList<>();


    public PaymentsFragment() {
        // Required empty public constructor
    }

    /**
     * The strings go into the arguments Bundle rather than straight into fields, so they are still
     * there when the system recreates the fragment with the empty constructor and onCreate reads
     * them again.
     */
    public static PaymentsFragment newInstance(String param1, String param2) {
        PaymentsFragment fragment = new PaymentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // getArguments() is null when the fragment was built with the empty constructor instead of
        // newInstance; mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        //add menu of parent tab
        txnModels.add(new TransactionModel(1, R.drawable.pre_paid_mobile_top_up, "Buy Top-Ups", "XYZ",true,true));
        // The name string in each entry is what clickMenu.onClick compares against its fixed
        // labels, so a label changed here without the same change there leaves that row doing
        // nothing when tapped.
        txnModels.add(new TransactionModel(1, R.drawable.post_paid_mobile_bill_payment, "Pay Mobile Bills", "XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.utility_bill_payment, "Pay Utility Bills", "XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.utility_bill_payment, "Government Payments", "XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.donations, "Donations", "XYZ",true,true));
    }

    ViewGroup container;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_payments, container, false);
        menusList = view.findViewById(R.id.myAccountSubMenus);

        for (int i = 0; i < txnModels.size(); i++) {
            final TransactionModel model = txnModels.get(i);

            // onCreateView already runs on the main thread, and in that case runOnUiThread runs
            // the Runnable at once, so every row is added, in list order, before the view is
            // returned.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout menuLayout = (LinearLayout) inflater.inflate(R.layout.layout_list_menu_item, null);
                    ((ImageView) menuLayout.findViewById(R.id.txnIcon)).setImageResource(model.getIconId());
                    ((TextView) menuLayout.findViewById(R.id.txnName)).setText(model.getName());
                    menusList.addView(menuLayout);
                    // The tag is the only link from a row back to its model: clickMenu casts
                    // getTag() to TransactionModel and reads its name.
                    menuLayout.setTag(model);
                    menuLayout.setOnClickListener(new clickMenu());
                }
            });
        }
        return view;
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


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Routes a tapped row to a payment screen by matching the tagged model's name against fixed
     * labels; a name that matches no branch opens nothing.
     */
    class clickMenu implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TransactionModel model = (TransactionModel) v.getTag();
            // Clears the shared static flag on QuickPayFragment on every tap, including a tap
            // whose name matches no branch, before any screen is built.
            QuickPayFragment.quickpayFlag = false;

            if ("Buy Top-Ups".equals(model.getName())) {
                Fragment buyTopUpsFragment = BuyTopUpsFragment.newInstance(model);
                // replace() swaps the menu out of paymentTab, and addToBackStack("tabMenu")
                // records the swap, so Back undoes it and restores the menu; the tag "topUps"
                // identifies the new fragment in the manager.
                getFragmentManager().beginTransaction().replace(R.id.paymentTab, buyTopUpsFragment, "topUps").addToBackStack("tabMenu").commit();
            } else if ("Pay Mobile Bills".equals(model.getName())) {
                Fragment payMobileFragment = PayMobileBillsFragment.newInstance(model);
                getFragmentManager().beginTransaction().replace(R.id.paymentTab, payMobileFragment, "mobileBill").addToBackStack("tabMenu").commit();
            } else if ("Pay Utility Bills".equals(model.getName())) {
                Fragment payUtilityFragment = PayUtilityBillsFragment.newInstance(model);
                getFragmentManager().beginTransaction().replace(R.id.paymentTab, payUtilityFragment, "utilityBill").addToBackStack("tabMenu").commit();
            } else if ("Government Payments".equals(model.getName())) {
                Fragment govtPaymentsFragment = GovtPaymentsFragment.newInstance(model);
                getFragmentManager().beginTransaction().replace(R.id.paymentTab, govtPaymentsFragment, "govtPayment").addToBackStack("tabMenu").commit();
            } else if ("Donations".equals(model.getName())) {
                Fragment makeDonationFragment = MakeDonationsFragment.newInstance(model);
                getFragmentManager().beginTransaction().replace(R.id.paymentTab, makeDonationFragment, "donation").addToBackStack("tabMenu").commit();
            } else if ("Credit Card Payment".equals(model.getName())) {
                Fragment payCreditCardFragment = CreditCardPaymentFragment.newInstance(model);
                getFragmentManager().beginTransaction().replace(R.id.paymentTab, payCreditCardFragment, "creditCard").addToBackStack("tabMenu").commit();
            }

        }
    }

}
