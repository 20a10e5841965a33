/*
 * Shows an error screen with a title, a description and a message, and chooses where its back
 * button leads from the otpEnabled argument. Both argument-taking constructors put their values
 * into the arguments Bundle, onCreate copies them into fields, and onCreateView writes the fields
 * into three TextViews. When otpEnabled is not supplied it stays "", and the back button then just
 * pops the last back-stack entry.
 */
package com.dalrira.mcblite.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrira.mcblite.R;

import java.io.Serializable;

public class Response_Error__Fragment extends Fragment implements Serializable {

    String title, desc, message;
    /**
     * Starts as "" rather than null, so the equalsIgnoreCase and contentEquals calls in the back
     * handler are safe from null when the three-argument or empty constructor was used.
     */
    String otpEnabled = "";

    public Response_Error__Fragment() {

    }

    @SuppressLint("ValidFragment")
    public Response_Error__Fragment(String title, String desc, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        args.putString("message", message);
        setArguments(args);
    }

    @SuppressLint("ValidFragment")
    public Response_Error__Fragment(String title, String desc, String message, String otpEnabled) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        args.putString("message", message);
        args.putString("otpEnabled", otpEnabled);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values are read back from the arguments, so a fragment the system recreates with
        // the empty constructor keeps them.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            desc = getArguments().getString("desc");
            message = getArguments().getString("message");
            // Bundle.getString with a default returns that default, the current "", when the key
            // is absent or holds null.
            otpEnabled = getArguments().getString("otpEnabled", otpEnabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v_Rootview = inflater.inflate(R.layout.fragment_response__error, container, false);

        //For Screen Back Click Button
        Button backBtn = v_Rootview.findViewById(R.id.btnBack);
        TextView txt_title = v_Rootview.findViewById(R.id.txtTitle);
        TextView txt_desc = v_Rootview.findViewById(R.id.txtDesc);
        TextView msg = v_Rootview.findViewById(R.id.txtMessage);

        txt_title.setText(title);
        txt_desc.setText(desc);
        msg.setText(message);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OTP transaction responses go back to the "form1" entry, login OTP responses restart login,
                // anything else just pops the last entry.

                if (otpEnabled.equalsIgnoreCase("true")) {
                    // POP_BACK_STACK_INCLUSIVE removes the "form1" entry itself along with every
                    // entry pushed after it.
                    getFragmentManager().popBackStack("form1", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else if (otpEnabled.contentEquals("loginOtp")) {
                    Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                    startActivity(intent);
                    // Finishing this activity after starting the login screen keeps Back from
                    // returning to this error.
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        return v_Rootview;
    }
}
