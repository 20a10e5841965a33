/*
 * Reports the user's card as lost once the PIN typed on screen passes Util.isValidLoginPassword. A
 * valid PIN goes to submitTransaction, which builds the request with
 * RequestParameters.getReportLostCard and hands it, with an async response handler, to HTTP_,
 * whose init starts the call. The handler shows a progress dialog in onStart and keeps it in pd so
 * that onFinish can dismiss it. It then replaces the content of R.id.myAccountTab with a success
 * or error fragment and adds that change to the back stack. txtPinNo must be set by onCreateView
 * before any submit runs.
 */
package com.dalrira.mcblite.myaccount.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sellanex.agmiddleware.dto.response.AgAppResponse;
import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.Response_Error__Fragment;
import com.dalrira.mcblite.fragments.Response_Success_Fragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReportLostCardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReportLostCardFragment extends Fragment implements Serializable {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Model passed in through newInstance and read back from the arguments in onCreate.
     */
    TransactionModel txnModel;


    Activity context;
    Button btnsubmit;
    Button btnback;
    EditText txtAmount;
    EditText txtPinNo;

    ViewGroup container;
    /**
     * Shared by the handler callbacks: onStart stores the dialog it shows here, and onFinish
     * dismisses whatever is stored.
     */
    ProgressDialog pd;

    /**
     * Android recreates fragments through this public no-argument constructor, so the model
     * travels in the arguments bundle rather than in a constructor parameter.
     */
    public ReportLostCardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param model Parameter 1.
     * @return A new instance of fragment ReportLostCardFragment.
     */
    public static ReportLostCardFragment newInstance(TransactionModel model) {
        ReportLostCardFragment fragment = new ReportLostCardFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable, so TransactionModel must be Serializable, and the value
        // survives recreation of the fragment.
        args.putSerializable(ARG_PARAM1, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, and txnModel
        // then keeps its default of null.
        if (getArguments() != null) {
            txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        this.container = container;
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_report_lost_card, container, false);
        txtPinNo = v.findViewById(R.id.txtPinNo_ReportLostCard);
        btnsubmit = v.findViewById(R.id.btnSubmit_ReportLostCard);
        btnsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isValidationSuccess = true;
                // An invalid PIN only sets an error on the field, and no request is sent, so the
                // entry stays for correction.
                if (!Util.isValidLoginPassword(txtPinNo.getText()
                        .toString())) {

                    txtPinNo
                            .setError("Invalid Mobile Number or PIN entered.");
                    isValidationSuccess = false;

                }
                if (isValidationSuccess) {
                    submitTransaction();
                }

            }
        });

        btnback = v.findViewById(R.id.btnBack_ReportLostCard);
        btnback.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Pops the most recent entry from the fragment back stack.
                getFragmentManager().popBackStack();

            }


        });
        return v;
    }

    private void submitTransaction() {
        // The PIN is copied to a local first, because the field is then handed to
        // Utilities.resetField before the request is built.
        String pinNumber = txtPinNo.getText().toString();
        Utilities.resetField(txtPinNo);
        Utilities.hideKeyboard(getActivity());

        // The request parameters carry only the PIN read above.
        List<NameValuePair> myRequestParameters = new RequestParameters().getReportLostCard(pinNumber);
        // Nothing is sent yet: the request starts when init is called at the end of this method,
        // after the handler is in place.
        HTTP_ myHttpObject = new HTTP_(myRequestParameters, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                // A new dialog is created for each request and kept in pd so that onFinish
                // dismisses the one shown here.
                pd = Utilities.getProgressDialog(getActivity(),
                        "Please wait!",
                        "Processing your request...", 0);
                if (pd != null && !pd.isShowing())
                    pd.show();

                super.onStart();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog is dismissed on every
                // outcome.
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                // The response can arrive after the fragment has left its activity, when
                // getFragmentManager cannot show a result, so the callback returns without
                // changing the screen.
                if (!isAdded()) {
                    return;
                }

                // Only status 200 is parsed, and any other status that reaches onSuccess gets the
                // fixed unavailable message below.
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    AgAppResponse appResponse;
                    String code;
                    // A body that is not JSON, is empty or lacks the response object shows the
                    // unavailable error.
                    try {
                        appResponse = gson.fromJson(responseString,
                                AgAppResponse.class);
                        code = appResponse.getResponse().getCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.myAccountTab,

                                        new Response_Error__Fragment(
                                                "Failed!",
                                                "Sorry we are currently not avilable\nPlease try later.",
                                                ""), "")
                                .addToBackStack("").commitAllowingStateLoss();
                        return;
                    }
                    // Only code "0000" counts as success; any other code shows the server's own
                    // description on an error screen.
                    if (code.equals("0000")) {

                        String message = appResponse.getResponse().getDescription();
                        HashMap<String, Object> additonalData = appResponse.getAdditonalData();

                        Object account = additonalData.get("account");
                        Object txnRef = additonalData.get("transactionRef");
                        Object availableBalance = additonalData.get("availableBalance");

                        // The server's description is replaced by fixed text plus the reference. A
                        // transactionRef of "TX9" gives a message ending "Txn Ref: TX9", and an
                        // absent key prints "null" through string concatenation.
                        message = "Your Card has been reported as lost."
                                + "\n\nTxn Ref: "
                                + txnRef;

                        // The result replaces the content of R.id.myAccountTab and is added to the
                        // back stack, so back returns to this form. commitAllowingStateLoss lets
                        // the commit go through even after the activity has saved its state.
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.myAccountTab,

                                        new Response_Success_Fragment(
                                                "Report Lost Card",
                                                message,
                                                null), "")
                                .addToBackStack("")
                                .commitAllowingStateLoss();


                    } else {

                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.myAccountTab,

                                        new Response_Error__Fragment(
                                                "Unsuccessful",
                                                appResponse.getResponse()
                                                        .getDescription(),
                                                ""), "")
                                .addToBackStack("")
                                .commitAllowingStateLoss();

                    }

                } else {
                    // HTTP CODE !=200

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.myAccountTab,

                                    new Response_Error__Fragment(
                                            "Failed!",
                                            "Sorry we are currently not avilable\nPlease try later.",
                                            ""), "")
                            .addToBackStack("").commitAllowingStateLoss();

                }

                // The base handler runs only after the result screen has been chosen.
                super.onSuccess(statusCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Same guard as in onSuccess: a detached fragment shows nothing.
                if (!isAdded()) {
                    return;
                }

                Util.getHttpCodeMessage(statusCode);

                // Every failure, whatever its status or error, shows the same host-not-responding
                // screen in R.id.myAccountTab.
                getFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.myAccountTab,
                                new Response_Error__Fragment("Failed!",
                                        "Host not responding.\nplease try later", ""),
                                "").addToBackStack("")
                        .commitAllowingStateLoss();

                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }

        });
        myHttpObject.init();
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
     * Callback interface for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
