/*
 * Collects an amount and a PIN, checks both, and sends them as a transfer request to the user's
 * linked account through HTTP_. It then replaces the transferTab container with a success or error
 * screen based on the XML reply. onCreateView wires the submit button to validation and then
 * submitTransaction, which builds the parameter list and starts the request. The anonymous handler
 * shows a progress dialog, reads the agApp element's children by position, saves a token to
 * preferences and picks the next screen. The fields children, response and txnRef carry parsed
 * reply data from the parse step to the branching that follows it.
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

public class SendToMyMCBLinekdAccountFragment extends Fragment implements Serializable {

    /**
     * Key under which newInstance stores the transaction and onCreate reads it back, so both must
     * use this same constant.
     */
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";
    EditText txtAmount;
    EditText txtPinNo;
    TransactionModel txnModel;
    Button btnsubmit,btnback;
    /**
     * Child nodes of the first agApp element in the latest reply. They are kept in a field so the
     * success branch can still read item 2 after the try block ends.
     */
    NodeList children;
    /**
     * Result code or message text taken from child 0 of the reply. onSuccess qualifies it with the
     * outer class name because its own parameter of the same name shadows it.
     */
    String response;
    ProgressDialog pd;
    /**
     * Transaction reference shown on the success screen, read from child 2 only when the result
     * code is "00".
     */
    String txnRef;
    Activity context;
    ViewGroup container;

    /**
     * Puts the transaction in the argument bundle, which is restored to the fragment if the system
     * recreates it, so callers should use this factory rather than setting fields directly.
     */
    public static SendToMyMCBLinekdAccountFragment newInstance(TransactionModel transaction) {
        SendToMyMCBLinekdAccountFragment fragment = new SendToMyMCBLinekdAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, transaction);
        fragment.setArguments(args);
        return fragment;
    }
    public SendToMyMCBLinekdAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor; txnModel then
        // stays null.
        if (getArguments() != null) {
            txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.container=container;
        View view=inflater.inflate(R.layout.fragment_send_to_my_mcb_linekd_account, container, false);
        this.txtAmount= view.findViewById(R.id.txtAmount_LinkedAccount);
        txtPinNo= view.findViewById(R.id.txtPinNo_LinkedAccount);
        btnsubmit=view.findViewById(R.id.btnsubmit_LinkedAccount);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = true;
                // Both checks always run, so a single tap can flag the amount and the PIN
                // together; submission happens only if neither check cleared flag.
                if((!Util.isValidAmount(txtAmount.getText().toString()))){
                    txtAmount.setError("Please provide a valid Amount.");
                    flag = false ;
                }
                if(!Util.isValidLoginPassword(txtPinNo.getText().toString())){
                    txtPinNo.setError("Invalid mobile number / wallet PIN entered. Please retry or call 000-000-000 for help.");
                    flag = false ;
                }

                if(flag){
                    submitTransaction();
                }
            }
        });
        btnback=view.findViewById(R.id.btnBack_LinkedAccount);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the top back stack entry, returning to whatever screen was shown before
                // this one.
                getFragmentManager().popBackStack();
            }
        });;
        return view;
    }

    private void submitTransaction() {
            String amount = txtAmount.getText().toString();
            // The PIN is read before resetField is called on its field, so the request carries the
            // entered value whatever resetField does to that field.
            String pin = txtPinNo.getText().toString();
            Utilities.resetField(txtPinNo);
            Utilities.hideKeyboard(getActivity());
            RequestParameters objRequestParameters = new RequestParameters();
            // The amount and PIN go into the request only through this parameter list; the text
            // fields are not read again after this point.
            List<NameValuePair> param = objRequestParameters.getSendToMyMCBLinekdAccount(amount,pin);
            // init() starts the request, and the handler methods below receive its lifecycle
            // callbacks.
            new HTTP_(param, new AsyncHttpResponseHandler() {
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onStart() {
                    // A new dialog is made for each request. It is shown on start and dismissed in
                    // onFinish.
                    pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
                    if(pd != null && !pd.isShowing()) {
                        pd.show();
                    }
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    if(pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    // The reply can arrive after the user has left this screen; when the fragment
                    // is no longer added, getActivity and getFragmentManager return null, so the
                    // handler stops here.
                    if (!isAdded()) {
                        return;
                    }
                    if(statusCode==200){

                        try{
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            // Entity references are left unexpanded while the reply string is
                            // parsed.
                            factory.setExpandEntityReferences(false);
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));
                            Document doc = builder.parse(is);
                            NodeList rootNode = doc.getElementsByTagName("agApp");
                            // If the reply has no agApp element, item(0) is null and this line
                            // throws; the catch below turns that into the generic failure screen.
                            children = rootNode.item(0).getChildNodes();
                            SendToMyMCBLinekdAccountFragment.this.response = children.item(0).getTextContent();
                            String token = "";
                            // The token's position depends on the result. With code "00", the
                            // token is child 5 and child 2 is the transaction reference; with any
                            // other code, the token is child 2. Too few children makes item()
                            // return null and throws into the catch.
                            if(!SendToMyMCBLinekdAccountFragment.this.response.contentEquals("00")){
                                token = children.item(2).getTextContent();
                            }else{
                                token = children.item(5).getTextContent();
                            }
                            // The token is saved under "tokenNo" for both success and error codes,
                            // before any screen change.
                            PersistanceMemory.savePreferences("tokenNo",token);

                        }catch(Exception e){
                            e.printStackTrace();
                            // Any parse or lookup failure shows the generic unavailable message.
                            // The return stops the code below from branching on a response value
                            // that may be stale or unset.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.transferTab,new Response_Error__Fragment("Failed!","Sorry we are currently not available\nPlease try later.",""),"")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                            return;
                        }

                        if(SendToMyMCBLinekdAccountFragment.this.response.contentEquals("00")){
                            SendToMyMCBLinekdAccountFragment.this.txnRef = children.item(2).getTextContent();
                            String txnMessage = "Transaction under process. You will be notified via SMS once the transaction is complete.\n\n"+"Transaction ID: "+txnRef;


                            // commitAllowingStateLoss lets the swap go through even if the
                            // activity has already saved its state, where a plain commit would
                            // throw.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.transferTab,new Response_Success_Fragment("Send to My Northbank Linked Account", txnMessage, null),"")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        }else{
                            // A code starting with "5018" is treated as an expired token: the user
                            // sees a toast, the login activity starts and the current activity is
                            // closed instead of showing an error screen.
                            if (SendToMyMCBLinekdAccountFragment.this.response.startsWith("5018")) {
                                Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();
                                Intent mainIntent = new Intent(getActivity(), LoginPageActivity.class);
                                startActivity(mainIntent);
                                getActivity().finish();
                            }else if(SendToMyMCBLinekdAccountFragment.this.response.contains("=")){
                                // Only the text after the first "=" is shown; for example,
                                // "E51=Insufficient balance" displays "Insufficient balance".
                                int index = SendToMyMCBLinekdAccountFragment.this.response.indexOf("=");
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.transferTab,new Response_Error__Fragment("Unsuccessful",SendToMyMCBLinekdAccountFragment.this.response.substring(index+1),""),"")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            }else{
                                // With no "=" present, the whole response text becomes the error
                                // message.
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.transferTab,new Response_Error__Fragment("Unsuccessful",SendToMyMCBLinekdAccountFragment.this.response,""),"")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            }

                        }

                    }else {
                        // Any HTTP status other than 200 that reaches onSuccess gets the same
                        // generic message as a parse failure.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.transferTab,new Response_Error__Fragment("Failed!","Sorry we are currently not available\nPlease try later.",""),"")
                                .addToBackStack("")
                                .commitAllowingStateLoss();

                    }
                    super.onSuccess(statusCode, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) {
                        return;
                    }
                    Util.getHttpCodeMessage(statusCode);
                    // Every transport failure shows the same fixed message, whatever the status
                    // code or error passed in.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.transferTab,new Response_Error__Fragment("Failed!","Host not responding.\nplease try later",""),"")
                            .addToBackStack("")
                            .commitAllowingStateLoss();
                    // The superclass handler is still called after the error screen is queued, as
                    // in the other callbacks.
                    super.onFailure(statusCode, headers, responseBody, error);

                }

                @Override
                public void onRetry() {
                    super.onRetry();
                }
            }).init();
        }

}
