/*
 * Shows the transfer menu: onCreate builds eight menu models, onCreateView turns each into a row
 * with icon and label, and a tap on a row opens the matching transfer screen in the transfers tab
 * container. Each row carries its model as the view tag, and clickMenu picks the screen by
 * comparing the model's name with fixed strings, so the labels in onCreate and the strings in
 * onClick must stay identical. Every screen is pushed under the back-stack name "tabMenu", which
 * TabMenuFragment pops when the user switches tabs.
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
import android.widget.Toast;

import com.dalrira.mcblite.R;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.transaction.model.SessionTimer;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transfer.fragments.CreditCardPaymentFragment;
import com.dalrira.mcblite.transfer.fragments.LoadFromMyLinkedAccountFragment;
import com.dalrira.mcblite.transfer.fragments.MCBMobileUserFragment;
import com.dalrira.mcblite.transfer.fragments.MCB_AccountFragment;
import com.dalrira.mcblite.transfer.fragments.MCBliteUserFragment;
import com.dalrira.mcblite.transfer.fragments.OwnAccountTransferFragment;
import com.dalrira.mcblite.transfer.fragments.SendToMyMCBLinekdAccountFragment;
import com.dalrira.mcblite.transfer.fragments.TransferToOtherBankAccountFragment;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.util.ArrayList;

/**
 * Hosted in the transfers tab container, which every row screen replaces.
 */
public class TransfersFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    LinearLayout menusList;
    /**
     * An instance field, so a new fragment starts with an empty list that onCreate fills; the list
     * order is the on-screen row order.
     */
    ArrayList<TransactionModel> txnModels = new ArrayList<TransactionModel>();

    ViewGroup container;

    Context context;

    /**
     * The framework recreates fragments through this no-argument constructor, so arguments must
     * travel in the Bundle from newInstance.
     */
    public TransfersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TransfersFragment.
     */
    public static TransfersFragment newInstance(String param1, String param2) {
        TransfersFragment fragment = new TransfersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set here survive recreation and are read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the toast in clickMenu, which runs after the fragment is attached.
        context=getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Each label here is also the routing key in clickMenu; changing one string without the
        // other leaves its row doing nothing on tap.
        txnModels.add(new TransactionModel(1, R.drawable.pay_individual,"MCB Lite User","XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.pay_individual,"MCB Mobile User","XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.transfer_to_bank_account,"MCB Account","XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.mcb_account,"Transfer to Other Bank Account","XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.transfer_to_linked_account,"Send to My MCB Linked Account","XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.load_from_linked_account,"Load From My Linked Account","XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.mcb_account,"Visa Credit/Pre-paid Card","XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.pay_individual,"Own Account Transfer","XYZ",true,true));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = container;
        // The returned instance is not kept; only the call's side effect matters here.
        SessionTimer.getInstance(getActivity());
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_transfer, container, false);
        // Rows are appended to this container in list order.
        menusList = view.findViewById(R.id.myAccountSubMenus);
        for(int i = 0; i<txnModels.size(); i++)
        {
            final TransactionModel model = txnModels.get(i);
            // onCreateView runs on the UI thread, where runOnUiThread executes the runnable at
            // once, so all eight rows are added before the view is returned.
            getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Inflated with a null parent, so the row root's
                                                // layout_ attributes are dropped and addView gives
                                                // it the container's default layout params.
                                                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.layout_list_menu_item,
                                                        null);
                                                ImageView txnIcon = ll.findViewById(R.id.txnIcon);
                                                txnIcon.setImageResource(model.getIconId());
                                                TextView txnName = ll.findViewById(R.id.txnName) ;
                                                txnName.setText(model.getName());
                                                menusList.addView(ll);
                                                // The tag is how clickMenu gets the model back from
                                                // the tapped view.
                                                ll.setTag(model);
                                                ll.setOnClickListener(new TransfersFragment.clickMenu());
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

    /**
     * Turns a tapped row into a screen by reading the model from the view tag and matching its
     * name.
     */
    class clickMenu implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reset on every tap, whichever row was chosen, before any screen opens.
            QuickPayFragment.quickpayFlag=false;
            final TransactionModel model =(TransactionModel)v.getTag();
            // A separate if, not part of the chain below; for "MCB Lite User" the chain still runs
            // but matches no other name, so one screen opens.
            if("MCB Lite User".equals(model.getName())){
                // Named "tabMenu" on the back stack so that a tab switch in TabMenuFragment pops
                // this screen, while Back returns to the menu.
                getFragmentManager().beginTransaction().replace(R.id.transferTab, MCBliteUserFragment.newInstance(model), "mcbLiteUser").addToBackStack("tabMenu").commit();
            }
            if("MCB Mobile User".equals(model.getName())){
                getFragmentManager().beginTransaction().replace(R.id.transferTab, MCBMobileUserFragment.newInstance(model), "mcbMobileUser").addToBackStack("tabMenu").commit();
            }else if("MCB Account".equals(model.getName())){
                getFragmentManager().beginTransaction().replace(R.id.transferTab, MCB_AccountFragment.newInstance(model), "mcbAccount").addToBackStack("tabMenu").commit();

            }else if("Transfer to Other Bank Account".equals(model.getName())){
                getFragmentManager().beginTransaction().replace(R.id.transferTab, TransferToOtherBankAccountFragment.newInstance(model), "transferToOtherAccount").addToBackStack("tabMenu").commit();

            }else if("Send to My MCB Linked Account".equals(model.getName())){
                getFragmentManager().beginTransaction().replace(R.id.transferTab, SendToMyMCBLinekdAccountFragment.newInstance(model), "sendToMyLinkedAccount").addToBackStack("tabMenu").commit();

            }else if("Load From My Linked Account".equals(model.getName())){
                getFragmentManager().beginTransaction().replace(R.id.transferTab, LoadFromMyLinkedAccountFragment.newInstance(model), "loadFromMyLinkedAccount").addToBackStack("tabMenu").commit();

            }
            else if("Visa Credit/Pre-paid Card".equals(model.getName())){
                getFragmentManager().beginTransaction().replace(R.id.transferTab, CreditCardPaymentFragment.newInstance(model), "creditCard").addToBackStack("tabMenu").commit();

            }
            else if("Own Account Transfer".equals(model.getName())){
                // Opens only when SubMenuActivity.HRAAccount is set and non-empty; null or ""
                // shows the toast instead and the menu stays.
                if(SubMenuActivity.HRAAccount!=null&&!SubMenuActivity.HRAAccount.equalsIgnoreCase(""))
                getFragmentManager().beginTransaction().replace(R.id.transferTab, OwnAccountTransferFragment.newInstance(model), "ownAccount").addToBackStack("tabMenu").commit();
                else{
                   Toast.makeText(context,"You don't have HRA account attached to your account",Toast.LENGTH_LONG).show();
                }

            }
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
