/*
 * Collects an amount and a PIN, validates both, and sends them through HTTP_ using parameters from
 * RequestParameters.getLoadFromMyMCBLinekdAccount. The handler shows a progress dialog while the
 * request runs, then parses the XML reply with DOM. The first child of the first agApp element
 * holds the response code, and a token from the reply is saved to PersistanceMemory under tokenNo
 * before the code is examined. The code then selects one of four paths: a success screen with the
 * transaction reference, a return to LoginPageActivity, an error showing the text after '=', or an
 * error showing the raw code.
 */
package com.dalrira.mcblite.transfer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.Response_Error__Fragment;
import com.dalrira.mcblite.fragments.Response_Success_Fragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LoadFromMyLinkedAccountFragment extends Fragment implements Serializable {
    TransactionModel txnModel;
    Button btnsubmit, btnback;    
    ProgressDialog pd;
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";

    EditText txtAmount, txtPinNo;
    /**
     * Filled from the third child node only when the code is "00", and shown in the success
     * message.
     */
    String txnRef;
    ViewGroup container;

    /**
     * These fields hold the response code and the agApp child nodes, which are set inside the
     * parsing try block and read after it.
     */
    String response;
    NodeList children;

    Activity context;

    /**
     * Puts the model in the arguments bundle under ARG_PARAM1 so onCreate can restore it after the
     * framework re-creates the fragment.
     */
    public static LoadFromMyLinkedAccountFragment newInstance(
            TransactionModel model) {
        LoadFromMyLinkedAccountFragment fragment = new LoadFromMyLinkedAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, model);
        fragment.setArguments(args);
        return fragment;
    }

    public LoadFromMyLinkedAccountFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            txnModel = (TransactionModel) getArguments().getSerializable(
                    ARG_PARAM1);
        }
    }

    public View onCreateView(final LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        View rootView = inflater.inflate(
                R.layout.fragment_load_from_my_linked_account, container,
                false);

        initializeUI(rootView);

        return rootView;
    }

    private void initializeUI(View view) {

        txtAmount = view
                .findViewById(R.id.txtAmount_LoadFromLinkedAccount);
        txtPinNo = view
                .findViewById(R.id.txtPinNo_LoadFromLinkedAccount);

        btnsubmit = view
                .findViewById(R.id.btnSubmit_LoadFromLinkedAccount);

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View view) {
                // Both checks run before deciding, so a bad amount and a bad PIN are each flagged
                // in a single tap.
                boolean isValid = true;

                if (!Util.isValidAmount(txtAmount.getText().toString())) {
                    txtAmount.setError("Please provide a valid Amount");
                    isValid = false;
                }

                if (!Util.isValidLoginPassword(txtPinNo.getText().toString())) {
                    txtPinNo.setError("Invalid mobile number / wallet PIN entered. Please retry or call 555-0100-000 for help.");
                    isValid = false;
                }

                if (isValid) {
                    submitTransaction();
                }

            }
        });

        btnback = view
                .findViewById(R.id.btnBack_LoadFromLinkedAccount);
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

    }

    private void submitTransaction() {

        // The PIN is read into pinno before the field is passed to Utilities.resetField, so the
        // request uses the entered value whatever that call does to the field.
        String amount = txtAmount.getText().toString();
        String pinno = txtPinNo.getText().toString();
        Utilities.resetField(txtPinNo);

        Utilities.hideKeyboard(getActivity());
        RequestParameters requestParameters = new RequestParameters();
        List<NameValuePair> parameters = requestParameters
                .getLoadFromMyMCBLinekdAccount(amount, pinno);

        HTTP_ http = new HTTP_(parameters, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {                
                // A new dialog is built for each request; the isShowing checks keep show and
                // dismiss from acting twice on it.
                pd = Utilities.getProgressDialog(getActivity(),
                        "Please wait!", "Processing your request...",
                        0);
                if (pd != null && !pd.isShowing()) {
                    pd.show();
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The reply can arrive after the fragment is detached; returning here keeps the
                // transactions below from running without an activity.
                if (!isAdded()) {
                    return;
                }

                // Any status other than 200 skips parsing and shows the generic unavailable
                // screen.
                if (statusCode == 200) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder builder;

                    try {
                        builder = factory.newDocumentBuilder();

                        // Wrapping a StringReader lets the parser read the reply text directly
                        // instead of a byte stream.
                        InputSource source = new InputSource();
                        source.setCharacterStream(new StringReader(content));

                        Document document = builder.parse(source);

                        NodeList list = document.getElementsByTagName("agApp");

                        // NodeList indexes count every child node, so positions 0, 2 and 5 assume
                        // the children arrive in that order with no extra nodes between them. If
                        // no agApp element exists, item(0) is null and the resulting exception
                        // lands in the catch.
                        children = list.item(0).getChildNodes();
                        response = children.item(0).getTextContent();

                        // The token is taken from child 5 when the code is "00" and from child 2
                        // otherwise. NodeList.item returns null past the end, so a short reply
                        // throws here and shows the unavailable screen.
                        PersistanceMemory.savePreferences("tokenNo", !response.contentEquals("00") ? children.item(2).getTextContent() : children.item(5).getTextContent());

                    } catch (Exception e) {
                        e.printStackTrace();
                        Response_Error__Fragment fragment = new Response_Error__Fragment(
                                "Failed!",
                                "Sorry we are currently not avilable\nPlease try later.",
                                "");
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();
                        return;
                    }

                    // contentEquals requires an exact match, so a code such as "000" or "00 "
                    // falls through to the branches below.
                    if (response.contentEquals("00")) {

                        // On success, child 2 holds the reference; the same position held the
                        // token in the non-"00" case above.
                        txnRef = children.item(2).getTextContent();

                        String messageBody= "Transaction under process. You will be notified via SMS once the transaction is complete.\n\nTransaction ID: "+txnRef;
                        Response_Success_Fragment fragment = new Response_Success_Fragment("Load From My Linked Account", messageBody,null);
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();

                    } else if(response.startsWith("5018")){

                        // Codes starting with 5018 show this toast, open LoginPageActivity, and
                        // finish the current activity, so Back cannot return to this form.
                        Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();

                        Intent login= new Intent(getActivity(), LoginPageActivity.class);
                        startActivity(login);
                        getActivity().finish();

                    } else if(response.contains("=")){

                        // Shows only the text after the first '='; for example "E12=Limit reached"
                        // gives mark 3 and substring(4), which is "Limit reached".
                        int mark=response.indexOf("=");
                        Response_Error__Fragment fragment = new Response_Error__Fragment("Unsuccessful", response.substring(mark+1), "");
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();

                    } 
                    else {
                        // Fallback that shows the raw response code as the error message.
                        Response_Error__Fragment fragment = new Response_Error__Fragment("Unsuccessful", response, "");
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();
                    }

                } else {

                    Response_Error__Fragment fragment = new Response_Error__Fragment(
                            "Failed!",
                            "Sorry we are currently not avilable\nPlease try later.",
                            "");
                    getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();
                }

                super.onSuccess(statusCode, content);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] errorResponse, Throwable e) {
                if (!isAdded()) {
                    return;
                }
                // The status code is passed to Util.getHttpCodeMessage, but the message shown is
                // always the fixed host text.
                Util.getHttpCodeMessage(statusCode);

                Response_Error__Fragment fragment = new Response_Error__Fragment(
                        "Failed!", "Host not responding.\nplease try later", "");
                getActivity().getFragmentManager().beginTransaction().replace(R.id.transferTab, fragment, "").addToBackStack("").commitAllowingStateLoss();
                super.onFailure(statusCode, headers, errorResponse, e);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }

        });
        http.init();

    }

} // end Fragment
