/*
 * Shows a transaction success title and message, and its button returns to the payments menu by
 * popping the back stack through the entry named "tabMenu", the name PaymentsFragment gives every
 * payment screen it opens. The constructor takes info for the title and msg for the description.
 * These values live only in fields, so the empty constructor leaves them null and the screen
 * blank.
 */
package com.dalrira.mcblite.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrira.mcblite.R;

public class Response_Success_Fragment extends Fragment {

    String msg, info;
    Object[] response;
    ViewGroup container;

    public Response_Success_Fragment() {

    }

    @SuppressLint("ValidFragment")
    public Response_Success_Fragment(String info, String msg, Object[] response) {
        this.msg = msg;
        this.info = info;
        this.response = response;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.container = container;
        View v_Rootview = inflater.inflate(R.layout.fragment_success_transactionresponse, container, false);

        TextView txt_title = v_Rootview.findViewById(R.id.txtTitle);
        TextView txt_Desc = v_Rootview.findViewById(R.id.txtDesc);
        //For Screen Back Click Button
        Button backBtn = v_Rootview.findViewById(R.id.btnBack);

        txt_title.setText(info);
        txt_Desc.setText(msg);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //On back click pop back to the tab menu
                getFragmentManager().popBackStack("tabMenu", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        return v_Rootview;
    }

}
