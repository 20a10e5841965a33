/*
 * Shows the confirmation step for an interbank funds transfer (IBFT), a utility bill payment or a
 * government payment, collects the wallet PIN and, for IBFT, an optional SMS one-time code, then
 * sends the request and replaces the screen with a success or error fragment built from the XML
 * reply. A newInstance overload packs title, message, amount, transaction type and OTP flag into
 * the arguments, onCreate reads them back, and onCreateView builds the form, starts SMS retrieval
 * and wires the submit button to submitTransaction. submitTransaction reads the request details
 * from static fields of the transfer and payment fragments, builds a parameter list with
 * RequestParameters and passes it to sendIbft or sendUtiltyBillPayment, whose handlers parse the
 * reply and choose the next screen. The SMS receiver registered once retrieval starts is
 * unregistered in onDestroy.
 */
package com.dalrira.mcblite.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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

import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.payments.fragments.GovtPaymentsFragment;
import com.dalrira.mcblite.payments.fragments.PayUtilityBillsFragment;
import com.dalrira.mcblite.receiver.MySMSBroadcastReceiver;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.dalrira.mcblite.transfer.fragments.TransferToOtherBankAccountFragment;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SecondScreenFormFragment extends Fragment {
    TextView txtDetail;
    Button btnsubmit;
    Button btnback;
    String title;
    String msg;
    Activity context;

    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so the SMS listener and the submit handler reach whichever OTP field was bound by
     * the most recently created view.
     */
    public static EditText txtOTP;
    TextView txtOTPtext;
    EditText txtPin;


    String otpEnabled;

    String formattedAmount;

    String pin;
    String transaction;
    TransactionModel txnModel;

    String prov, otherAccount, amount, transactionRef;

    BigDecimal amountformat;
    static String AmountValue;
    /**
     * Child nodes of the reply's agApp element, kept in a field because sendUtiltyBillPayment
     * fills it inside its try block and reads it again after the try.
     */
    NodeList children;
    /**
     * Response code taken from the first child of agApp; "00" means success and "5018" an expired
     * token.
     */
    String response;

    /**
     * Registered only from the SmsRetriever success callback and unregistered in onDestroy.
     */
    MySMSBroadcastReceiver smsReceiver = new MySMSBroadcastReceiver();

    String fee, availableBal, dateTime;
    /**
     * Receipt values for IBFT, read by position from the reply; the unprefixed fee, availableBal
     * and dateTime above hold the same values for bill and government payments.
     */
    String ibft_txnRef, ibft_fee, ibft_availableBal, ibft_dateTime;
    /**
     * Shared by both senders; each request's onStart replaces it and onFinish dismisses whichever
     * dialog it refers to then.
     */
    ProgressDialog pd;
    int txn = 1;
    ViewGroup container;
    /**
     * OTP length derived from SubMenuActivity's index strings; used both as the field's length
     * filter and as the length passed to Util.isValidOTP.
     */
    int fieldLimit;


    Object utilityCompany;
    Object bank;
    String otp;

    public SecondScreenFormFragment() {
        // Required empty public constructor
    }

    /**
     * Compares the title case-sensitively with contentEquals. Any title other than exactly "IBFT"
     * stores otpEnabled as "false"; for "IBFT" this overload stores no otpEnabled value at all.
     */
    public static SecondScreenFormFragment newInstance(String ReturnedTitle, String ReturnedMsg, String transaction_amount, String transaction) {
        SecondScreenFormFragment fragment = new SecondScreenFormFragment();
        Bundle args = new Bundle();

        args.putString("title", ReturnedTitle);
        args.putString("msg", ReturnedMsg);
        // AmountValue is static and set from these arguments in onCreate, so every instance reads
        // the amount of the instance created last.
        args.putString("amount", transaction_amount);
        args.putString("transactionType", transaction);

        if (!ReturnedTitle.contentEquals("IBFT")) {
            args.putString("otpEnabled", "false");

        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Keeps the caller's OTP flag only when the title is exactly "IBFT" and forces "false" for
     * every other title; the submit handler relies on that to skip the OTP check for bill and
     * government payments.
     */
    public static SecondScreenFormFragment newInstance(String ReturnedTitle, String ReturnedMsg, String transaction_amount, String transaction, String otpEnabled) {

        SecondScreenFormFragment fragment = new SecondScreenFormFragment();
        Bundle args = new Bundle();

        args.putString("title", ReturnedTitle);
        args.putString("msg", ReturnedMsg);
        args.putString("amount", transaction_amount);
        args.putString("transactionType", transaction);

        if (ReturnedTitle.contentEquals("IBFT")) {
            args.putString("otpEnabled", otpEnabled);
        } else {
            args.putString("otpEnabled", "false");

        }
        fragment.setArguments(args);


        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Neither newInstance puts a model under ARG_PARAM1, so txnModel stays null unless a
            // caller supplies one. The other values are read back here, so a fragment the system
            // recreates with the empty constructor keeps them.
            txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
            title = getArguments().getString("title");
            msg = getArguments().getString("msg");
            AmountValue = getArguments().getString("amount");
            transaction = getArguments().getString("transactionType");
            otpEnabled = getArguments().getString("otpEnabled");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The container is kept in a field; nothing else in this class reads it.
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_second_screen_form, container, false);


        // Started before the views are looked up. The success callback runs later on the main
        // thread, by which time txtOTP below has been assigned.
        startSMSListener();

        txtPin = view.findViewById(R.id.txtPin);
        TextView txtTitle = view.findViewById(R.id.title);
        txtTitle.setText(title);

        txtOTP = view.findViewById(R.id.txtOTP);
        // Tapping the OTP field clears the validation error the submit handler may have set on it.
        txtOTP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                txtOTP.setError(null);
            }

        });
        txtOTPtext = view.findViewById(R.id.txtOTPtext);
        txtDetail = view.findViewById(R.id.txtDetail);
        txtDetail.setText(msg);



        // This title check ignores case, while newInstance matches "IBFT" exactly. For other
        // titles the OTP views keep whatever visibility the layout gives them.
        if (title.equalsIgnoreCase("IBFT")) {
            if (otpEnabled.contentEquals("true")) {
                txtOTPtext.setVisibility(View.VISIBLE);
                txtOTP.setVisibility(View.VISIBLE);
                // The limit is the difference of the two parsed indices; for example, a start of
                // "10" and an end of "16" give 6, so the field accepts at most 6 characters.
                // Integer.parseInt throws NumberFormatException if either string is not numeric.
                fieldLimit = Integer.parseInt(SubMenuActivity.endIndex) - Integer.parseInt(SubMenuActivity.startIndex);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(fieldLimit);
                txtOTP.setFilters(FilterArray);

            } else if (otpEnabled.contentEquals("false")) {
                txtOTP.setVisibility(View.GONE);
                txtOTPtext.setVisibility(View.GONE);
            }

        }


        btnsubmit = view.findViewById(R.id.btnsubmit_Credit);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // txn starts at 1. For bill and government payments the first press calls
                // submitTransaction, which only reveals the PIN field and sets txn to 2; the
                // second press validates and sends. IBFT never changes txn; every IBFT press
                // validates and sends.
                boolean isPinValid = Util.isValidLoginPIN(txtPin.getText().toString());
                //IBFT, or a bill whose PIN field is shown, goes inside; else submitTransaction() shows the PIN field
                if (txn != 1 || transaction.equalsIgnoreCase("IBFT")) {
                    //For Utility Bill payment and IBFT
                    boolean isPinValidated = true;
                    if (!isPinValid)
                    {
                        txtPin.setError("Invalid Mobile Number / wallet PIN entered. Please retry or call 555-0100 for help.");
                        isPinValidated = false;
                    }
                    // otpEnabled is always "false" for non-IBFT titles, so this OTP check runs
                    // only on the IBFT path.
                    if (otpEnabled.contentEquals("true")) {
                        boolean isValidOTP = Util.isValidOTP(txtOTP.getText().toString(), fieldLimit);
                        if (!isValidOTP) {
                            txtOTP.setError("Please provide a valid OTP reference.");
                            isPinValidated = false;
                        }
                    }
                    if (isPinValidated)
                        submitTransaction();
                    // The PIN is cleared after each checked press, whether or not the request went
                    // out, so a retry or a second attempt needs the PIN typed again.
                    Utilities.resetField(txtPin);
                } else {
                    if (txn == 1) {
                        submitTransaction();
                    }
                }
            }

        });


        // checking which fragment is opened
        if (transaction.equalsIgnoreCase("UTILITYBILLPAYMENT")) {
            txtPin.setVisibility(View.GONE);
            btnsubmit.setText("Pay Now");
        } else if (transaction.equalsIgnoreCase("GOVTPAYMENT")) {
            txtPin.setVisibility(View.GONE);
            btnsubmit.setText("Pay Now");
        }

        btnback = view.findViewById(R.id.btnBack_Credit);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inclusive flag pops every entry down to and including the one named "form1",
                // so the user returns to the screen that opened the first form.
                SecondScreenFormFragment.this.getFragmentManager().popBackStack("form1", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return view;
    }

    //for OTP
    private void startSMSListener() {

        // Asks Google Play services to watch for a matching SMS. Success only means listening has
        // begun; the code arrives later through the registered receiver.
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent


                MySMSBroadcastReceiver.OTPListener otpListener = new MySMSBroadcastReceiver.OTPListener() {
                    @Override
                    public void onOTPReceived(String otp) {

                        // The received code is filled in and the field is disabled, so the user
                        // cannot edit it before submitting.
                        txtOTP.setText(otp);
                        txtOTP.setEnabled(false);

                    }

                    @Override
                    public void onOTPTimeOut() {

                    }
                };
                smsReceiver.injectOTPListener(otpListener);

                // Broadcast intent from Google Play services
                IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
                // The receiver is registered on the hosting activity only here. If retrieval never
                // starts, nothing is registered and the unregister call in onDestroy throws, which
                // onDestroy catches.
                SecondScreenFormFragment.this.getActivity().registerReceiver(smsReceiver, intentFilter);
            }

        });

        // A failure to start retrieval is ignored; the user can still type the OTP by hand.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }


        });
    }


    /**
     * Dispatches on the transaction type given in the arguments. On the sending paths the click
     * handler has already checked the PIN and, for IBFT with OTP enabled, the OTP length.
     */
    private void submitTransaction() {

        Utilities.hideKeyboard(getActivity());

        if (transaction.equalsIgnoreCase("IBFT")) {

            // new BigDecimal throws if AmountValue is not numeric. For example, "1500" is formatted
            // as "$1,500.00" for display and as "1500.00" for the request.
            amountformat = new BigDecimal(AmountValue);

            NumberFormat currency = NumberFormat.getCurrencyInstance(new Locale("en", "us"));
            formattedAmount = currency.format(amountformat);
            // The dollar sign is removed because the receipt text puts its own "Rs." before the
            // amount.
            formattedAmount = formattedAmount.replace("$", "");

            // Formatting a BigDecimal with %.2f rounds half up to two places, for example "12.345"
            // becomes "12.35". Locale.US keeps a dot as the decimal separator whatever the device
            // locale.
            String strAmount = String.format(Locale.US, "%.2f", amountformat);


            pin = txtPin.getText().toString();
            String otp = txtOTP.getText().toString();

            // Under quick pay the transfer fragment's quickpay value is blanked before the
            // parameters are built; otherwise its stored value is sent. Both branches then build
            // the same parameter list and call sendIbft.
            if (QuickPayFragment.quickpayFlag) {
                TransferToOtherBankAccountFragment.quickpay = "";
                RequestParameters params = new RequestParameters();
                List<NameValuePair> listParams = params.getTransferToOtherBankAccountParams2(TransferToOtherBankAccountFragment.acc_number,
                        strAmount, TransferToOtherBankAccountFragment.bankCode, TransferToOtherBankAccountFragment.bank_name,
                        pin, TransferToOtherBankAccountFragment.quickpay, otpEnabled, otp, TransferToOtherBankAccountFragment.accountType);

                sendIbft(listParams);
            } else {
                RequestParameters params = new RequestParameters();
                List<NameValuePair> listParams = params.getTransferToOtherBankAccountParams2(TransferToOtherBankAccountFragment.acc_number,
                        strAmount, TransferToOtherBankAccountFragment.bankCode, TransferToOtherBankAccountFragment.bank_name,
                        pin, TransferToOtherBankAccountFragment.quickpay, otpEnabled, otp, TransferToOtherBankAccountFragment.accountType);
                sendIbft(listParams);
            }
        } else if (transaction.equalsIgnoreCase("UTILITYBILLPAYMENT")) {

            // First press: shows the PIN field, hides the detail text and relabels the button. No
            // request is sent until the next press, when txn is 2.
            if (txn == 1) {
                btnsubmit.setText("Submit");
                txtPin.setVisibility(View.VISIBLE);
                txtDetail.setVisibility(View.GONE);
                txn = 2;

            } else {
                // Copied into instance fields because the success receipt in sendUtiltyBillPayment
                // reads prov, otherAccount, amount and transactionRef after the reply arrives.
                prov = PayUtilityBillsFragment.providerCode;
                otherAccount = PayUtilityBillsFragment.consumerNum;
                amount = PayUtilityBillsFragment.amountDue;
                pin = txtPin.getText().toString();
                transactionRef = PayUtilityBillsFragment.txnRef;

                if (QuickPayFragment.quickpayFlag) {
                    PayUtilityBillsFragment.quickpay = "";
                    RequestParameters params = new RequestParameters();
                    List<NameValuePair> listParams = params.getPayUtilityBills2(prov, otherAccount, transactionRef,
                            amount, pin, PayUtilityBillsFragment.quickpay, PayUtilityBillsFragment.accountType);
                    sendUtiltyBillPayment(listParams);
                } else {
                    RequestParameters params = new RequestParameters();
                    List<NameValuePair> listParams = params.getPayUtilityBills2(prov, otherAccount, transactionRef, amount,
                            pin, PayUtilityBillsFragment.quickpay, PayUtilityBillsFragment.accountType);
                    sendUtiltyBillPayment(listParams);
                }
            }
        } else if (transaction.equalsIgnoreCase("GOVTPAYMENT")) {

            if (txn == 1) {
                btnsubmit.setText("Submit");
                txtPin.setVisibility(View.VISIBLE);
                txtDetail.setVisibility(View.GONE);
                txn = 2;

            } else {
                // Government payments follow the same two-step flow but read
                // GovtPaymentsFragment's static fields. They share getPayUtilityBills2 and
                // sendUtiltyBillPayment with utility bills, so their reply is parsed and shown the
                // same way.
                prov = GovtPaymentsFragment.providerCode;
                otherAccount = GovtPaymentsFragment.consumerNum;
                amount = GovtPaymentsFragment.amountDue;
                pin = txtPin.getText().toString();
                transactionRef = GovtPaymentsFragment.txnRef;

                if (QuickPayFragment.quickpayFlag) {
                    GovtPaymentsFragment.quickpay = "";
                    RequestParameters params = new RequestParameters();
                    List<NameValuePair> listParams = params.getPayUtilityBills2(prov, otherAccount, transactionRef,
                            amount, pin, GovtPaymentsFragment.quickpay, GovtPaymentsFragment.accountType);
                    sendUtiltyBillPayment(listParams);
                } else {
                    RequestParameters params = new RequestParameters();
                    List<NameValuePair> listParams = params.getPayUtilityBills2(prov, otherAccount, transactionRef, amount,
                            pin, GovtPaymentsFragment.quickpay, GovtPaymentsFragment.accountType);
                    sendUtiltyBillPayment(listParams);
                }
            }
        }
    }

    /**
     * Builds an HTTP_ request with the parameters and a response handler, then init starts it.
     * Every result screen replaces myAccountTab when quick pay is active and transferTab
     * otherwise.
     */
    void sendIbft(List<NameValuePair> nameValuePairs) {
        HTTP_ http = new HTTP_(nameValuePairs, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {

                // A new progress dialog is created for each request and dismissed in onFinish.
                pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);

                if (null != pd && !pd.isShowing()) {
                    pd.show();
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                if (null != pd && pd.isShowing()) {
                    pd.dismiss();
                }
                super.onFinish();
            }


            @Override
            public void onSuccess(int statusCode, String content) {
                // If the fragment was detached while the request was in flight, the reply is
                // dropped, because getFragmentManager and getActivity would not give a usable
                // host.
                if (!isAdded()) {
                    return;
                }
                if (statusCode == 200) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // Entity references are kept as nodes in the tree rather than replaced by
                        // their content.
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(content));
                        Document doc = db.parse(is);
                        // Only the first agApp element is read, and its children are taken by
                        // position: 0 is the response code, 2 the transaction reference, 3 the
                        // fee, 4 the balance, 5 the date and time, and 6 the token. Positions
                        // count every child node, including whitespace text between elements, so
                        // the reply must put its elements directly next to each other.
                        NodeList nodes = doc.getElementsByTagName("agApp");
                        Node node = nodes.item(0);
                        children = node.getChildNodes();
                        response = children.item(0).getTextContent();
                        // The token is saved only for "00"; every other code overwrites the stored
                        // token with an empty string.
                        PersistanceMemory.savePreferences("tokenNo", response.contentEquals("00") ? children.item(6).getTextContent() : "");
                        if (response.contentEquals("00")) {

                            ibft_txnRef = children.item(2).getTextContent();
                            ibft_fee = children.item(3).getTextContent();
                            ibft_availableBal = children.item(4).getTextContent();
                            ibft_dateTime = children.item(5).getTextContent();

                            String tranDetail;
                            // When the account title begins with "*", it is left out of the
                            // receipt; otherwise it is shown as the beneficiary account title.
                            if (TransferToOtherBankAccountFragment.account_title.startsWith("*")) {
                                tranDetail = "Fund Transfer Successful."
                                        + "\n\nBank Name: " + TransferToOtherBankAccountFragment.bank_name
                                        + "\nBeneficiary Account Number: " + TransferToOtherBankAccountFragment.acc_number
                                        + "\nAmount: Rs. " + formattedAmount + "\nFee: Rs. " + ibft_fee
                                        + "\nTxn Ref: " + ibft_txnRef + "\nAvailable Balance: Rs " + ibft_availableBal + "\nDate Time: " + ibft_dateTime;
                            } else {
                                tranDetail = "Fund Transfer Successful."
                                        + "\n\nBank Name: " + TransferToOtherBankAccountFragment.bank_name
                                        + "\nBeneficiary Account Number: " + TransferToOtherBankAccountFragment.acc_number
                                        + "\nBeneficiary Account Title: " + TransferToOtherBankAccountFragment.account_title
                                        + "\nAmount: Rs. " + formattedAmount + "\nFee: Rs. " + ibft_fee
                                        + "\nTxn Ref: " + ibft_txnRef + "\nAvailable Balance: Rs" + ibft_availableBal + "\nDate Time: " + ibft_dateTime;
                            }

                            // The success screen goes on the back stack under "form2", the name
                            // the success path also uses for bill payments.
                            if (QuickPayFragment.quickpayFlag) {
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.myAccountTab, new Response_Success_Fragment("IBFT", tranDetail, null), "")
                                        .addToBackStack("form2").commitAllowingStateLoss();
                            } else {
                                getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Success_Fragment("IBFT", tranDetail, null), "")
                                        .addToBackStack("form2").commitAllowingStateLoss();
                            }
                        } else if (response.contentEquals("5018")) {
                            // Code "5018" sends the user back to the login page and finishes the
                            // current activity, so the back button cannot return to this form.
                            Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {

                            if (QuickPayFragment.quickpayFlag) {
                                // Only the text after the first "=" is shown; a code like
                                // "CODE=Message text" is shown as "Message text", and a code with
                                // no "=" is shown unchanged.
                                if (response.contains("=")) {
                                    int resIndex = response.indexOf("=");
                                    String errorText = response.substring(resIndex + 1);
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", errorText, ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                } else {
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", response, ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                }
                            } else {
                                if (response.contains("=")) {
                                    int resIndex = response.indexOf("=");
                                    String errorText = response.substring(resIndex + 1);
                                    getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", errorText, ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                } else {
                                    getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", response, ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A reply that does not parse, or lacks the expected elements, is shown as
                        // service unavailable.
                        ex.printStackTrace();
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not available\n" +
                                            "Please try later.", ""), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not available\n" +
                                    "Please try later.", ""), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        }
                        // Returns before super.onSuccess, so the base handler is not called for a
                        // reply that failed to parse.
                        return;
                    }
                } else {
                    // A non-200 status that still arrives through onSuccess gets the same "not
                    // available" screen as a reply that does not parse.
                    if (QuickPayFragment.quickpayFlag) {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not available\n" +
                                        "Please try later.", ""), "")
                                .addToBackStack("")
                                .commitAllowingStateLoss();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not available\n" +
                                "Please try later.", ""), "")
                                .addToBackStack("")
                                .commitAllowingStateLoss();
                    }
                }
                // Reached after each handled response code and after a non-200 status.
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                if (!isAdded()) {
                    return;
                }
                Util.getHttpCodeMessage(statusCode);
                // Every transport failure shows the same "Host not responding" screen whatever the
                // status code.
                if (QuickPayFragment.quickpayFlag) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Host not responding.\n" +
                                    "please try later", ""), "")
                            .addToBackStack("")
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Host not responding.\n" +
                            "please try later", ""), "")
                            .addToBackStack("")
                            .commitAllowingStateLoss();
                }
                super.onFailure(statusCode, headers, response, throwable);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }
        });
        http.init();
    }

    /**
     * Mirrors sendIbft for bill and government payments, but result screens replace paymentTab
     * instead of transferTab, and the reply's fields sit at different positions. Here only parsing
     * and saving the token are inside the try; the response code is acted on after it.
     */
    void sendUtiltyBillPayment(List<NameValuePair> nameValuePairs) {
        HTTP_ http = new HTTP_(nameValuePairs, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {

                pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);

                if (null != pd && !pd.isShowing()) {
                    pd.show();
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                if (null != pd && pd.isShowing()) {
                    pd.dismiss();
                }
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Same detached-fragment guard as in sendIbft.
                if (!isAdded()) {
                    return;
                }
                if (statusCode == 200) {

                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(content));
                        Document doc = db.parse(is);
                        NodeList nodes = doc.getElementsByTagName("agApp");
                        Node node = nodes.item(0);
                        children = node.getChildNodes();
                        response = children.item(0).getTextContent();
                        // In this reply the token is the eighth child (index 7), not index 6 as in
                        // the IBFT reply.
                        PersistanceMemory.savePreferences("tokenNo", response.contentEquals("00") ? children.item(7).getTextContent() : "");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not available\n" +
                                            "Please try later.", ""), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.paymentTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not available\n" +
                                    "Please try later.", ""), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        }
                        return;
                    }
                    // Success reads the fee at index 3, the balance at 5 and the date and time at
                    // 6; index 4 is not used.
                    if (response.contentEquals("00")) {
                        fee = children.item(3).getTextContent();
                        availableBal = children.item(5).getTextContent();
                        dateTime = children.item(6).getTextContent();

                        // The amount is shown as the payment fragment stored it, without the
                        // formatting applied to IBFT amounts.
                        String tranDetail = prov + " Bill paid for Consumer Number: " + otherAccount + " successfully."
                                + "\n\nTransaction Amount: " + amount + "\nFee: " + fee
                                + "\nTransaction ID: " + transactionRef + "\nAvailable Balance: " + availableBal
                                + "\nDate Time: " + dateTime;


                        if (QuickPayFragment.quickpayFlag) {
                            // The success screen title is this fragment's title argument rather
                            // than a fixed string, so bill and government receipts keep their own
                            // headings.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.myAccountTab, new Response_Success_Fragment(title, tranDetail, null), "")
                                    .addToBackStack("form2").commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.paymentTab, new Response_Success_Fragment(title, tranDetail, null), "")
                                    .addToBackStack("form2").commitAllowingStateLoss();
                        }

                    } else if (response.contentEquals("5018")) {
                        // Same expired-token handling as in sendIbft: back to the login page with
                        // the activity finished.
                        Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {

                        // Same error-text rule as for IBFT: anything after the first "=" is shown,
                        // otherwise the whole code.
                        if (response.contains("=")) {

                            int resIndex = response.indexOf("=");
                            String errorText = response.substring(resIndex + 1);
                            if (QuickPayFragment.quickpayFlag) {
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", errorText, ""), "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            } else {
                                getFragmentManager().beginTransaction().replace(R.id.paymentTab, new Response_Error__Fragment("Unsuccessful", errorText, ""), "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            }
                        } else {
                            if (QuickPayFragment.quickpayFlag) {
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", response, ""), "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            } else {
                                getFragmentManager().beginTransaction().replace(R.id.paymentTab, new Response_Error__Fragment("Unsuccessful", response, ""), "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            }
                        }
                    }
                } else {

                    // Non-200 status delivered to onSuccess gets the same "not available" screen
                    // used for replies that cannot be parsed.
                    if (QuickPayFragment.quickpayFlag) {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not available\n" +
                                        "Please try later.", ""), "")
                                .addToBackStack("")
                                .commitAllowingStateLoss();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.paymentTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not available\n" +
                                "Please try later.", ""), "")
                                .addToBackStack("")
                                .commitAllowingStateLoss();
                    }
                }
                super.onSuccess(statusCode, content);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                if (!isAdded()) {
                    return;
                }
                Util.getHttpCodeMessage(statusCode);

                // Every transport failure shows "Host not responding" on the quick pay or payment
                // pane, whatever the status code.
                if (QuickPayFragment.quickpayFlag) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Host not responding.\n" +
                                    "please try later", ""), "")
                            .addToBackStack("")
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.paymentTab, new Response_Error__Fragment("Failed!", "Host not responding.\n" +
                            "please try later", ""), "")
                            .addToBackStack("")
                            .commitAllowingStateLoss();
                }
                super.onFailure(statusCode, headers, response, throwable);
            }

            @Override
            public void onRetry() {
                super.onRetry();


            }
        });
        http.init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering throws IllegalArgumentException when the receiver was never
            // registered, for example when SMS retrieval failed to start. The catch absorbs it so
            // super.onDestroy still runs.
            getActivity().unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


}
