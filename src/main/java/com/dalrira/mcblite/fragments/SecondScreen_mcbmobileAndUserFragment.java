/*
 * Collects the PIN, and an OTP when required, for a transfer whose details were chosen on an
 * earlier screen, then sends one of three request kinds and shows the outcome. newInstance packs
 * the display texts, amount, target and OTP flag into arguments, and onCreate unpacks them.
 * onCreateView builds the form and starts SMS retrieval so an incoming code can fill the OTP
 * field. Submitting validates the inputs and calls submitTransaction, which picks sendMCBLITE,
 * sendMCBMOBILE or sendMCBAccount from the transaction string. Each sender shows a shared progress
 * dialog while the request runs, parses the reply (XML for two, JSON for one) and replaces the tab
 * content with a success or error fragment.
 */
package com.dalrira.mcblite.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.agmiddleware.dto.response.AgAppResponse;
import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.receiver.MySMSBroadcastReceiver;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.dalrira.mcblite.transfer.fragments.MCB_AccountFragment;
import com.dalrira.mcblite.transfer.fragments.MCBliteUserFragment;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Confirmation form whose fields carry argument values and the last parsed reply between the click
 * handler and the asynchronous response callbacks.
 */
public class SecondScreen_mcbmobileAndUserFragment extends Fragment {
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";
    String msg;
    String title;
    String transaction;
    String amount;
    /**
     * Code text from the first child of the agApp element; it decides which result branch the XML
     * callbacks take.
     */
    String response;
    String OtherAccount;
    String otpEnabled;
    String formattedAmount;
    /**
     * Child nodes of the first agApp element in the latest XML reply; filled in the parse step and
     * indexed again by the result branches of the same callback.
     */
    NodeList children;
    ViewGroup container;
    Activity context;
    TransactionModel txnModel;
    HashMap<String, Object> map;
    String otp;

    EditText txtAccount;
    /**
     * Static, so the SMS callback and the submit handler reach the OTP field through the class;
     * each onCreateView reassigns it to the newest view's field.
     */
    public static EditText txtOTP;
    TextView txtOTPtext;
    EditText txtPin;

    /**
     * Progress dialog shared by all three senders: a request's onStart creates and shows it, and
     * its onFinish dismisses it.
     */
    ProgressDialog pd;
    Button btnsubmit;
    Button btnback;
    /**
     * One receiver per fragment, registered once SMS retrieval starts and unregistered in
     * onDestroy.
     */
    MySMSBroadcastReceiver smsReceiver = new MySMSBroadcastReceiver();

    /**
     * Maximum OTP length, set only when OTP is enabled; it is used both as the input filter and in
     * validation.
     */
    int fieldLimit;

    /**
     * Stores every value as a string argument so it survives fragment recreation; amount is what
     * the requests carry, while formattedAmount is used only in the success text of the lite-user
     * reply.
     */
    public static SecondScreen_mcbmobileAndUserFragment newInstance(String title, String msg, String transaction, String amount, String otherAccount, String otpEnabled, String formattedAmount) {
        SecondScreen_mcbmobileAndUserFragment fragment = new SecondScreen_mcbmobileAndUserFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("amount", amount);
        args.putString("msg", msg);
        args.putString("otherAccount", otherAccount);
        args.putString("transactionType", transaction);
        args.putString("otpEnabled", otpEnabled);
        args.putString("formattedAmount", formattedAmount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the arguments into fields before onCreateView runs, since the view setup reads
     * otpEnabled, title and msg; without arguments these fields stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
            title = getArguments().getString("title");
            amount = getArguments().getString("amount");
            msg = getArguments().getString("msg");
            OtherAccount = getArguments().getString("otherAccount");
            transaction = getArguments().getString("transactionType");
            otpEnabled = getArguments().getString("otpEnabled");
            formattedAmount = getArguments().getString("formattedAmount");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View myView;
        this.container = container;
        // attachToRoot is false because the returned view is added to the container by the
        // fragment system.
        myView = inflater.inflate(R.layout.fragment_second_screen_mcbmobileanduser, container, false);
        // The task's listeners are added without an executor, so they run on the main thread after
        // this method returns, by which time txtOTP is assigned below.
        startListener();
        txtPin = myView.findViewById(R.id.txtPin);
        TextView title=myView.findViewById(R.id.title);
        title.setText(this.title);
        TextView txtDetail =myView.findViewById(R.id.txtDetail);
        txtDetail.setText(this.msg);

        txtOTP = myView.findViewById(R.id.txtOTP);
        txtOTPtext = myView.findViewById(R.id.txtOTPtext);

        txtOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the OTP field clears an error left from a failed validation.
                txtOTP.setError(null);
            }
        });

        // Only the exact strings "true" and "false" change visibility; any other value keeps the
        // layout's default for the OTP label and field.
        if(otpEnabled.contentEquals("true")){
            txtOTPtext.setVisibility(View.VISIBLE);
            txtOTP.setVisibility(View.VISIBLE);
            // OTP length is the difference of two index strings held by SubMenuActivity, parsed as
            // integers; for example endIndex "10" and startIndex "4" give a limit of 6. A
            // non-numeric string throws NumberFormatException here.
            fieldLimit = Integer.parseInt(SubMenuActivity.endIndex)-Integer.parseInt(SubMenuActivity.startIndex);
            InputFilter[] FilterArray = new InputFilter[1];
            // The LengthFilter stops typing past fieldLimit characters, so the field cannot exceed
            // the length isValidOTP is asked to check.
            FilterArray[0] = new InputFilter.LengthFilter(fieldLimit);
            txtOTP.setFilters(FilterArray);
        }else if(otpEnabled.contentEquals("false")){
            txtOTP.setVisibility(View.GONE);
            txtOTPtext.setVisibility(View.GONE);
        }
        btnsubmit = myView.findViewById(R.id.btnsubmit_Credit);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run even when the first fails, so PIN and OTP errors can appear
                // together.
                boolean isValid = true;
                if (!Util.isValidLoginPIN(txtPin.getText().toString())) {
                    isValid = false;
                    txtPin.setError("Invalid mobile number or PIN entered. Please retry or call 000-000-0000 for help.");
                }
                // The OTP is checked only when enabled, against the same fieldLimit used for the
                // input filter.
                if (otpEnabled.contentEquals("true") && !Util.isValidOTP(txtOTP.getText().toString(), fieldLimit)) {
                    isValid = false;
                    txtOTP.setError("Please provide a valid OTP reference.");
                }

                // The fields are cleared only after submitTransaction has read them; resetting
                // first would send an empty PIN and OTP.
                if (isValid){
                    submitTransaction();
                    Utilities.resetField(txtPin);
                    Utilities.resetField(txtOTP);
                }
            }
        });

        btnback = myView.findViewById(R.id.btnBack_Credit);
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops the back stack down to and including the entry named "form1".
                getFragmentManager().popBackStack("form1", android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        return myView;
    }

    /**
     * Asks Play services' SmsRetriever to start waiting for a matching SMS; only after that
     * succeeds is smsReceiver registered with a listener that fills the OTP field. A failure is
     * ignored, leaving manual entry.
     */
    private void startListener() {
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Fill the OTP field automatically once the retriever delivers the code
                MySMSBroadcastReceiver.OTPListener listener = new MySMSBroadcastReceiver.OTPListener() {
                    @Override
                    public void onOTPReceived(String OTP) {
                        // The received code is written into the field and the field is disabled so
                        // the user cannot alter it.
                        txtOTP.setText(OTP);
                        txtOTP.setEnabled(false);
                    }

                    // A timeout does nothing; the field stays editable for manual entry.
                    @Override
                    public void onOTPTimeOut() {

                    }
                };
                // The listener is injected before registration so the receiver already has its
                // target when it is first called.
                smsReceiver.injectOTPListener(listener);
                // Registered on the activity for SMS_RETRIEVED_ACTION, so the receiver stays
                // active until onDestroy unregisters it.
                getActivity().registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }


    /**
     * Reads the PIN and OTP, hides the keyboard and dispatches on the transaction string, compared
     * case-insensitively; a value matching none of the three sends nothing.
     */
    private void submitTransaction() {

        String mPin = txtPin.getText().toString();
        // The PIN is cleared as soon as it is read, so afterwards it exists only in the local
        // variable passed to the request builder.
        Utilities.resetField(txtPin);
        // Kept in the otp field as typed, even when OTP is disabled and the field is hidden; it is
        // passed on with otpEnabled.
        otp = txtOTP.getText().toString();

        Utilities.hideKeyboard(getActivity());

        if (transaction.equalsIgnoreCase("MCBLITEUSER")) {
            // In quick-pay mode the static quickpay value is cleared first, so the request carries
            // an empty quickpay string; otherwise whatever MCBliteUserFragment last stored is
            // sent. The account branch below follows the same pattern with MCB_AccountFragment.
            if (QuickPayFragment.quickpayFlag) {
                MCBliteUserFragment.quickpay = "";
                sendMCBLITE(new RequestParameters().getMCBLiteUser(amount, OtherAccount, mPin, MCBliteUserFragment.quickpay, otpEnabled, otp, MCBliteUserFragment.accountType));
            } else {
                sendMCBLITE(new RequestParameters().getMCBLiteUser(amount, OtherAccount, mPin, MCBliteUserFragment.quickpay, otpEnabled, otp, MCBliteUserFragment.accountType));
            }

        } else if (transaction.equalsIgnoreCase("MCBMOBILEUSER")) {
            // The mobile-user request is built from amount, target and PIN alone, with no OTP or
            // account type.
            sendMCBMOBILE(new RequestParameters().getMCBMobileUser(amount, OtherAccount, mPin));

        } else if (transaction.equalsIgnoreCase("MCBACCOUNT")) {

            if (QuickPayFragment.quickpayFlag) {
                MCB_AccountFragment.quickpay = "";
                sendMCBAccount(new RequestParameters().getMCBAccount(OtherAccount, amount, mPin, MCB_AccountFragment.quickpay, otpEnabled, otp, MCB_AccountFragment.accountType));
            } else {
                sendMCBAccount(new RequestParameters().getMCBAccount(OtherAccount, amount, mPin, MCB_AccountFragment.quickpay, otpEnabled, otp, MCB_AccountFragment.accountType));
            }
        }
    }

    /**
     * Sends an account transfer and maps the XML reply to a screen. The agApp children are read by
     * position, so the reply must list them in a fixed order with no text nodes such as whitespace
     * between elements, or every index shifts.
     */
    void sendMCBAccount(List<NameValuePair> params) {
        new HTTP_(params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                // A fresh dialog is built for each request and stored in the shared pd field,
                // replacing any earlier one.
                pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
                if (pd != null && !pd.isShowing()) {
                    pd.show();
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                // Guarded because the dialog may be null or already dismissed when onFinish runs.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                // The reply may arrive after the fragment was removed, when getFragmentManager and
                // getActivity are no longer usable, so the callback stops.
                if (!isAdded()) {
                    return;
                }

                // Only status 200 is parsed; any other status reaching onSuccess shows the generic
                // unavailable error.
                if (statusCode == 200) {
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(responseString));

                        Document doc = db.parse(is);
                        NodeList nodes = doc.getElementsByTagName("agApp");
                        // With no agApp element, item(0) is null and the resulting exception lands
                        // in the catch below, as does malformed XML or a missing child.
                        children = nodes.item(0).getChildNodes();
                        response = children.item(0).getTextContent();
                        // The token saved for later requests sits at a different position
                        // depending on the code: child 2 for any code other than "00", child 5 for
                        // "00".
                        if (!response.contentEquals("00")) {
                            PersistanceMemory.savePreferences("tokenNo", children.item(2).getTextContent());
                        } else {
                            PersistanceMemory.savePreferences("tokenNo", children.item(5).getTextContent());
                        }
                    } catch (Exception e) {
                        // Parse failures show the unavailable message in the tab the flow started
                        // from, then return before the result branches run.
                        e.printStackTrace();
                        if (QuickPayFragment.quickpayFlag) {
                            // quickpayFlag picks the container, myAccountTab for quick pay and
                            // transferTab otherwise; the same choice repeats in every branch here
                            // and in sendMCBLITE.
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""), "").addToBackStack("").commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""), "").addToBackStack("").commitAllowingStateLoss();
                        }
                        return;
                    }

                    // Code "00" shows the success fragment, with the transaction ID read from
                    // child 2.
                    if (response.equalsIgnoreCase("00")) {
                        children.item(3).getTextContent();
                        String transactionId = children.item(2).getTextContent();
                        children.item(4).getTextContent();

                        String msg = "Transaction under process. You will be notified via SMS once the transaction is complete.\n\nTransaction ID: " + transactionId;
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Success_Fragment(title, msg, null), "").addToBackStack("").commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Success_Fragment(title, msg, null), "").addToBackStack("").commitAllowingStateLoss();
                        }
                    } else if (response.startsWith("5018")) {
                        // A code starting with "5018" shows an expired-token toast, opens
                        // LoginPageActivity and finishes the current activity.
                        Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else if (response.contains("=")) {
                        String res;
                        // Everything after the first '=' becomes the message; for a code such as
                        // "E1=Limit reached" the error fragment shows "Limit reached".
                        int startIndex = response.indexOf("=");
                        res = response.substring(startIndex + 1);
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", res, "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", res, "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                        }
                    } else {
                        if (QuickPayFragment.quickpayFlag) {
                            // Any other code is shown as is, and this entry goes on the back stack
                            // under the name "5014", so a pop by that name can return to it.
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", response, "", otpEnabled), "").addToBackStack("5014").commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", response, "", otpEnabled), "").addToBackStack("5014").commitAllowingStateLoss();
                        }
                    }
                } else {
                    if (QuickPayFragment.quickpayFlag) {
                        getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""), "").addToBackStack("").commitAllowingStateLoss();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""), "").addToBackStack("").commitAllowingStateLoss();
                    }
                }
                // The superclass callback is reached only when no branch above returned early.
                super.onSuccess(statusCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                if (!isAdded()) {
                    return;
                }

                Util.getHttpCodeMessage(statusCode);
                // Any transport failure, whatever its status, shows a host-not-responding error in
                // the tab chosen by quickpayFlag.
                if (QuickPayFragment.quickpayFlag) {
                    getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", ""), "").addToBackStack("").commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", ""), "").addToBackStack("").commitAllowingStateLoss();
                }
                super.onFailure(statusCode, headers, errorResponse, error);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }
        }).init();
    }

    /**
     * Sends a lite-user transfer; like sendMCBAccount it reads the agApp children by position, and
     * it also passes otpEnabled to every error fragment.
     */
    void sendMCBLITE(List<NameValuePair> params) {
        new HTTP_(params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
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
            public void onSuccess(int statusCode, String responseString) {
                if (!isAdded()) {
                    return;
                }

                if (statusCode == 200) {
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(responseString));

                        Document doc = db.parse(is);
                        NodeList nodes = doc.getElementsByTagName("agApp");
                        children = nodes.item(0).getChildNodes();
                        response = children.item(0).getTextContent();

                        // On code "00" the token comes from child 7, because this reply's success
                        // fields fill children 2 to 7.
                        if (!response.contentEquals("00"))
                            PersistanceMemory.savePreferences("tokenNo", children.item(2).getTextContent());
                        else {
                            PersistanceMemory.savePreferences("tokenNo", children.item(7).getTextContent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                        }
                        return;
                    }
                    if (response.contentEquals("00")) {
                        children.item(2).getTextContent();
                        // Success fields by position: 3 is the fee, 4 the transaction ID, 5 the
                        // balance and 6 the date and time.
                        String transactionId = children.item(4).getTextContent();
                        String resBalance = children.item(5).getTextContent();
                        String feeAmount = children.item(3).getTextContent();
                        String DateTime = children.item(6).getTextContent();

                        // Builds a multi-line summary; with formattedAmount "1,500.00" the first
                        // line reads "Rs 1,500.00 sent to individual" followed by the target
                        // account and "successfully.".
                        String msg = "Rs " + formattedAmount + " sent to individual " + OtherAccount + " successfully" + "." + "\nFee: " + feeAmount + "\nTransaction ID: " + transactionId + "\nAvailable Balance: " + resBalance + "\nDate Time: " + DateTime;
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Success_Fragment(title, msg, null), "").addToBackStack("").commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Success_Fragment(title, msg, null), "").addToBackStack("").commitAllowingStateLoss();
                        }
                    } else if (response.startsWith("5018")) {
                        Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else if (response.contains("=")) {
                        String res;
                        int startIndex = response.indexOf("=");
                        res = response.substring(startIndex + 1);
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", res, "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", res, "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                        }
                    } else {
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", response, "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", response, "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                        }
                    }
                } else {
                    if (QuickPayFragment.quickpayFlag) {
                        getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                    }

                }
                super.onSuccess(statusCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                if (!isAdded()) {
                    return;
                }

                Util.getHttpCodeMessage(statusCode);
                if (QuickPayFragment.quickpayFlag) {
                    getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                }
                super.onFailure(statusCode, headers, errorResponse, error);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }
        }).init();
    }

    /**
     * Sends a mobile-user transfer and reads a JSON reply with Gson instead of XML; every result
     * screen here goes to transferTab whatever quickpayFlag holds.
     */
    void sendMCBMOBILE(List<NameValuePair> params) {
        new HTTP_(params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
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
            public void onSuccess(int statusCode, String responseString) {
                if (!isAdded()) {
                    return;
                }

                if (statusCode == 200) {
                    Gson gson = new Gson();
                    AgAppResponse ress;
                    String code;
                    // A body that is not JSON, is empty or lacks the response object shows the
                    // unavailable error.
                    try {
                        // A body that parses but lacks the response object makes getResponse()
                        // null, so getCode() throws and the catch below shows the unavailable
                        // error.
                        ress = gson.fromJson(responseString, AgAppResponse.class);
                        code = ress.getResponse().getCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                        return;
                    }
                    // Code "0000" takes the success branch, whose details come from the
                    // additional-data map by key.
                    if (code.equals("0000")) {
                        ress.getResponse().getDescription();
                        // Keys missing from the map give null, which string concatenation prints
                        // as "null" in the message.
                        HashMap<String, Object> settlement = ress.getAdditonalData();
                        Object txnRef = settlement.get("transactionRef");
                        Object principalAmount = settlement.get("principalAmount");
                        Object mobileBank = settlement.get("otherAccount");

                        String msg = "Rs " + principalAmount + " successfully paid" +
                                "\nto " + mobileBank +
                                "\nTxn Ref: " + txnRef ;

                        getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Success_Fragment(title, msg, null), "").addToBackStack("").commitAllowingStateLoss();
                    } else {
                        // Any other code shows the description carried in the reply as the error
                        // text.
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", ress.getResponse().getDescription(), "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                    }
                } else {
                    // A status other than 200 shows the generic unavailable error without reading
                    // the body.
                    getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                }
                super.onSuccess(statusCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                if (!isAdded()) {
                    return;
                }

                Util.getHttpCodeMessage(statusCode);
                // Transport failures show a host-not-responding error in transferTab, with
                // otpEnabled passed along.
                getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();

                super.onFailure(statusCode, headers, errorResponse, error);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }
        }).init();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregistering a receiver that was never registered, as when SmsRetriever failed to start,
     * throws; the try/catch absorbs that so super.onDestroy still runs.
     */
    @Override public void onDestroy() {
        try {
            this.getActivity().unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
