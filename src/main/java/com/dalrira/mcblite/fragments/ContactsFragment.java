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
import com.dalrira.mcblite.myaccount.fragments.BalanceInquiryFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ContactsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    LinearLayout menusList;
    ArrayList<TransactionModel> txnModels = new ArrayList<TransactionModel>();

    ViewGroup container;

    Context context;

    public ContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactsFragment.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        ContactsFragment fragment = new ContactsFragment();
        // Values go through the arguments Bundle, so they survive when the framework recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


        // Two rows, "Email" and "Phone", built with the same model shape as the transfer menu.
        // Both lead to the same handler.
        txnModels.add(new TransactionModel(1, R.drawable.balance_inquiry_1,"Email","XYZ",true,true));
        txnModels.add(new TransactionModel(1, R.drawable.mini_statement_1,"Phone","XYZ",true,true));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = container;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        menusList = view.findViewById(R.id.myAccountSubMenus);
        for(int i = 0; i<txnModels.size(); i++)
        {
            final TransactionModel model = txnModels.get(i);
            // Already on the UI thread here, so each Runnable runs immediately, and the rows
            // appear in list order before the view is returned.
            getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.layout_list_menu_item,
                                                        null);
                                                ImageView txnIcon = ll.findViewById(R.id.txnIcon);
                                                txnIcon.setImageResource(model.getIconId());
                                                TextView txnName = ll.findViewById(R.id.txnName) ;
                                                txnName.setText(model.getName());
                                                menusList.addView(ll);
                                                ll.setTag(model);
                                                // A new listener per row. It reads the model back
                                                // from the row's tag, so one listener class serves
                                                // every row.
                                                ll.setOnClickListener(new ContactsFragment.clickMenu());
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Whichever row is tapped, the same screen opens: BalanceInquiryFragment for the tapped model.
     */
    class clickMenu implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TransactionModel model =(TransactionModel)v.getTag();
            // Replaces this fragment inside its own container (getId()). The "balanceInquiry"
            // back-stack entry lets Back return to this list.
            getFragmentManager().beginTransaction().replace(getId(), BalanceInquiryFragment.newInstance(model), "balanceInquiry").addToBackStack("balanceInquiry").commit();
            Toast.makeText(context, v.getTag().toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
