/*
 * Shows the registration result's title and description, and closes the hosting activity when its
 * button is pressed. The values are held only in fields set by the two-argument constructor. A
 * fragment the system rebuilds through the empty constructor therefore has null fields, which
 * setText shows as empty text.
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

public class Response_Registration_Fragment extends Fragment {

    String title, desc;

    @SuppressLint("ValidFragment")
    public Response_Registration_Fragment(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public Response_Registration_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v_Rootview = inflater.inflate(R.layout.fragment_response__registration, container, false);

        //For Screen Back Click Button
        Button backBtn = v_Rootview.findViewById(R.id.btnBack);
        TextView txt_title = v_Rootview.findViewById(R.id.txtTitle);
        TextView txt_Desc = v_Rootview.findViewById(R.id.txtDesc);
        // setText treats a null desc or title as empty text.
        txt_Desc.setText(desc);
        txt_title.setText(title);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //On back click close this activity and return to its parent
                getActivity().finish();
            }
        });
        return v_Rootview;
    }

}
