/*
 * Runs a transfer between the signed-in user's own two wallet types. It takes an amount, a PIN and
 * an optional beneficiary name, checks them, and sends the transfer request through HTTP_ with an
 * asynchronous handler. The handler parses the XML reply and shows a success or error screen, or
 * returns to login when the token has expired. Fields such as response, children, formattedAmount
 * and oNumber are set in submitTransaction or while parsing, and read later in the same callback.
 * Whether results go to myAccountTab or transferTab depends on QuickPayFragment.quickpayFlag.
 */
package com.dalrira.mcblite.transfer.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Session;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.Response_Error__Fragment;
import com.dalrira.mcblite.fragments.Response_Success_Fragment;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OwnAccountTransferFragment extends Fragment implements Serializable {
    EditText txtPin, txtAmount, QuickPay;
    Button btnback, btnsubmit;
    String amount, tempAmt, formattedAmount;
    String bankName, accTitle;
    String fee, balance, response, date, oNumber;
    String otpEnabled;
    NodeList children;
    ProgressDialog pd;
    ViewGroup container;

    /**
     * accountType is static, so it is shared by every instance; the submit handler sets it just
     * before submitTransaction reads it. quickpay is also static and is overwritten on each
     * submission.
     */
    public static String accountType,quickpay;
    String txn;


    Spinner FromAccountList, ToAccountList;
    /**
     * Index 0 of each array is a prompt rather than an account; populateSpinner preselects index 2
     * here ("Lite Remit") and index 1 in toAccount ("MCB Lite").
     */
    String[] fromAccount = {"From Account", "MCB Lite", "Lite Remit"};
    String[] toAccount = {"To Account", "MCB Lite", "Lite Remit"};

    ArrayAdapter<String> fromAccountListAdapter, toAccountListAdapter;

    TransactionModel txnModel;
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";

    public OwnAccountTransferFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the model in the arguments under "transaction" so that onCreate can read it back when
     * the fragment is recreated; with the bare constructor, txnModel stays null.
     */
    public static OwnAccountTransferFragment newInstance(TransactionModel mTransaction) {
        OwnAccountTransferFragment fragment = new OwnAccountTransferFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, mTransaction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_own_account, null, false);
        // The spinners must be found before populateSpinner runs, because it sets their adapters
        // and selections.
        FromAccountList = v.findViewById(R.id.FromAccountList);
        ToAccountList = v.findViewById(R.id.ToAccountList);
        txtAmount = v.findViewById(R.id.txtAmount_MCBMobileUser);
        txtPin  =  v.findViewById(R.id.txtPinNo_OwnAccount);
        QuickPay = v.findViewById(R.id.txtQuickPay);

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(11);

        populateSpinner();

        // In quick pay mode the saved entry at quickPay_index fills the form. The amount field
        // gets the entry's getOtherAccount value and the name field gets its short name, and both
        // fields are locked against editing.
        if(QuickPayFragment.quickpayFlag){
            txtAmount.setEnabled(false);
            QuickPay.setEnabled(false);
            txtAmount.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getOtherAccount());
            QuickPay.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getShortName());
        }

        btnsubmit = v.findViewById(R.id.btnSubmit_MCBMobileUser);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every check runs even after one fails, so each invalid field shows its own error
                // in the same pass instead of one at a time.
                boolean isValid = true;

                if (!Util.isValidLoginPassword(txtPin.getText().toString())) {
                    txtPin.setError("Invalid Mobile Number / wallet PIN entered. Please retry or call 555-0100-000 for help.");
                    isValid = false;
                }if (!Util.isValidAmount(txtAmount.getText().toString())) {
                    txtAmount.setError("Please provide a valid Amount.");
                    isValid = false;
                }
                // The beneficiary name is optional and is checked only when something has been
                // typed.
                if (QuickPay.getText().toString().length()>0 && !Util.isValidbenName(QuickPay.getText().toString())) {
                    QuickPay.setError("Please provide a valid Beneficiary Name.");
                    isValid = false;
                }

                if(isValid) {

                    // These three toasts do not stop the flow. Only the two exact pairs below call
                    // submitTransaction, so a prompt entry or the same type on both sides just
                    // shows a toast and sends nothing. The spinners are locked at Lite Remit to
                    // MCB Lite, so in normal use only the second pair, with code "HRA", fires.
                    if (FromAccountList.getSelectedItem().equals("From Account")) {
                        Toast.makeText(getActivity(), "Please Select Account Type", Toast.LENGTH_LONG).show();
                    }
                    if (ToAccountList.getSelectedItem().equals("To Account")) {
                        Toast.makeText(getActivity(), "Please Select Account Type", Toast.LENGTH_LONG).show();
                    }
                    if (FromAccountList.getSelectedItem().equals(ToAccountList.getSelectedItem())) {
                        Toast.makeText(getActivity(), "Please Select different Account Type", Toast.LENGTH_LONG).show();
                    }
                    if (FromAccountList.getSelectedItem().equals("MCB Lite") && ToAccountList.getSelectedItem().equals("Lite Remit")) {
                        // The request carries the code "MCB Lite" for MCB Lite to Lite Remit and
                        // "HRA" for the reverse direction.
                        accountType = "MCB Lite";
                        submitTransaction();

                    }
                    if (FromAccountList.getSelectedItem().equals("Lite Remit") && ToAccountList.getSelectedItem().equals("MCB Lite")) {
                        accountType = "HRA";
                        submitTransaction();
                    }
                }
            }
        });
        btnback = v.findViewById(R.id.btnBack_MCBMobileUser);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();

            }
        });
        return v;
    }

    private void submitTransaction() {
        // Sets the static SubMenuActivity.otpField before the request is built.
        SubMenuActivity.otpField = "mcbLite";

         amount =txtAmount.getText().toString();

        // new BigDecimal throws NumberFormatException on text it cannot parse, so this step relies
        // on the isValidAmount check in the click handler having passed.
        BigDecimal actAmount = new BigDecimal(amount);
        Locale usLocale = new Locale("en", "us");
        // The amount is formatted as US currency and the dollar sign is then removed. For example,
        // "1234.5" becomes "$1,234.50" and then "1,234.50", which the success message uses.
        // tempAmt becomes "1234.50".
        NumberFormat nf_out = NumberFormat.getCurrencyInstance(usLocale);
        formattedAmount = nf_out.format(actAmount);
        formattedAmount = formattedAmount.replace("$", "");

        tempAmt = String.format(Locale.US, "%.2f",actAmount);

        // The registered user's number is used both as the request's account number and in the
        // success message.
        oNumber = Session.registeredUser.mNumber;


        quickpay = QuickPay.getText().toString();
        String  pin = txtPin.getText().toString();


        // The same "false" string is passed for both OTP-related request arguments.
        otpEnabled = "false";
        Utilities.hideKeyboard(getActivity());
        // In quick pay mode the beneficiary name is cleared before sending; otherwise both
        // branches make the same request with the typed name.
        if(QuickPayFragment.quickpayFlag) {
            quickpay = "";
            sendMCBLITE(new RequestParameters().getMCBLiteUser(amount, oNumber, pin, quickpay, otpEnabled, otpEnabled,accountType));
        }else{
            sendMCBLITE(new RequestParameters().getMCBLiteUser(amount, oNumber, pin, quickpay, otpEnabled, otpEnabled,accountType));
        }
    }

    /**
     * Both spinners get their selection and are then disabled, so the user cannot change the
     * transfer direction.
     */
    public void populateSpinner() {
        fromAccountListAdapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,fromAccount);
        toAccountListAdapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,toAccount);

        fromAccountListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        FromAccountList.setAdapter(fromAccountListAdapter);
        FromAccountList.setSelection(2);
        FromAccountList.setEnabled(false);

        toAccountListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ToAccountList.setAdapter(toAccountListAdapter);
        ToAccountList.setSelection(1);
        ToAccountList.setEnabled(false);
    }
    void sendMCBLITE(List<NameValuePair> params)
    {


        new HTTP_( params, new AsyncHttpResponseHandler(){
            @Override
            public void onProgress(int progress, int total)
            {
                super.onProgress(progress, total);

            }
            @Override
            public void onStart() {
                // The dialog is built fresh for each request, and onFinish dismisses it.
                pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);

                // Shows the dialog only if the helper returned one that is not already visible.
                if (pd != null && !pd.isShowing()){
                    pd.show();
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                // onFinish is the counterpart of onStart here and closes the dialog built for this
                // request.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The reply can arrive after the fragment has been detached. Returning early
                // avoids using getActivity and getFragmentManager when they can no longer serve
                // this fragment.
                if (!isAdded()) {
                    return;
                }

                if(statusCode == 200) {
                    try {
                        // The reply is read as XML. The first "agApp" element's children are
                        // addressed by position, and child 0 holds the response code.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(content));
                        Document doc = db.parse(is);
                        NodeList nodes = doc.getElementsByTagName("agApp");

                        children = nodes.item(0).getChildNodes();
                        response = children.item(0).getTextContent();
                        // A token is saved before any branching, so every parsed reply refreshes
                        // it: from child 7 when the code is "00", and from child 2 otherwise.
                        PersistanceMemory.savePreferences("tokenNo", response.contentEquals("00") ? children.item(7).getTextContent() : children.item(2).getTextContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(QuickPayFragment.quickpayFlag){
                        getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "",otpEnabled),"").addToBackStack("").commitAllowingStateLoss();
                        }else{
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "",otpEnabled),"").addToBackStack("").commitAllowingStateLoss();
                       }
                        return;
                    }

                    //Success
                    if (response.contentEquals("00"))
                    {

                        // These locals have the same names as the fee and balance fields and hide
                        // them in this block, so only the locals are written here.
                        String message="",tokenNo="",
                                transactionID="",balance="",agTransctionDate="",fee="";

                        // Success layout by position: 2 unused, 3 fee, 4 transaction ID, 5 balance,
                        // 6 date and time, 7 token (saved above).
                        tokenNo = children.item(2).getTextContent();
                        transactionID = children.item(4).getTextContent();
                        balance = children.item(5).getTextContent();
                        fee = children.item(3).getTextContent();
                        agTransctionDate = children.item(6).getTextContent();
                        // For example, an amount of "1234.5" appears as "Rs 1,234.50 sent to
                        // individual" followed by the user's own number and the fee, transaction
                        // ID, balance and date.
                        message = "Rs " + formattedAmount + " sent to individual "+ oNumber +" successfully.\n" +"Fee: " + fee + "\n" +"Transaction ID: " + transactionID +  "\n" + "Available Balance: " + balance +"\nDate Time: "+ agTransctionDate;


                        // A quick pay flow shows its result in myAccountTab, and the regular
                        // transfer flow shows it in transferTab.
                        if(QuickPayFragment.quickpayFlag){
                        getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Success_Fragment("Own Account Transfer", message,null),"").addToBackStack("").commitAllowingStateLoss();}
                        else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Success_Fragment("Own Account Transfer", message, null), "").addToBackStack("").commitAllowingStateLoss();

                        }
                    }
                    else if (response.startsWith("5018")){
                        Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();
                        Intent mIntent = new Intent(getActivity(), LoginPageActivity.class);
                        startActivity(mIntent);
                        getActivity().finish();
                    }
                   else if (response.startsWith("0068")){
                        Toast.makeText(getActivity(), "Cannot pay self", Toast.LENGTH_LONG).show();
                        PersistanceMemory.savePreferences("tokenNo", children.item(2).getTextContent());
                    }

                    else if(response.contains("="))
                    {
                        int index = response.indexOf("=");
                        if(QuickPayFragment.quickpayFlag){
                        getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", response.substring(index+1), "",otpEnabled),"").addToBackStack("").commitAllowingStateLoss();
                        }else{
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", response.substring(index+1), "",otpEnabled),"").addToBackStack("").commitAllowingStateLoss();
                        }
                    }
                } else {
                    if(QuickPayFragment.quickpayFlag){
                    getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "",otpEnabled),"").addToBackStack("").commitAllowingStateLoss();
                    }else{
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "",otpEnabled),"").addToBackStack("").commitAllowingStateLoss();
                   }
                }

                super.onSuccess(statusCode, content);

            }

            // Transport failures land here. Quick pay mode uses myAccountTab, while other flows
            // use transferTab.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                // Same detach guard as in onSuccess, for transport failures that arrive after the
                // user has left.
                if (!isAdded()) {
                    return;
                }
                Util.getHttpCodeMessage(statusCode);
                if(QuickPayFragment.quickpayFlag){
                getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();
                }else {
                    getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", "", otpEnabled), "").addToBackStack("").commitAllowingStateLoss();

                }
                // The base handler is called after the error screen has been committed.
                super.onFailure(statusCode, headers, content, error);
            }

            // Retries only delegate to the base handler; the progress dialog stays as onStart left
            // it.
            @Override
            public void onRetry() {
                super.onRetry();

            }


        }).init();
    }
}
