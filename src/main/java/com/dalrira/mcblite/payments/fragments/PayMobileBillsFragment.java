/*
 * Collects a postpaid mobile bill payment, checks the input, sends it to the server and shows the
 * result. onCreateView fills the provider and source-account spinners and wires the buttons. When
 * the static QuickPayFragment.quickpayFlag is set, it also pre-fills and locks the saved
 * beneficiary fields. submitTransaction formats the amount, builds the request with
 * RequestParameters and sends it through HTTP_; the response handler parses the XML reply into the
 * shared children node list and picks the next screen from its first field. Result screens go into
 * the myAccountTab container when quickpayFlag is set and into paymentTab otherwise. A contact
 * chosen with the contact button comes back through onActivityResult and is normalised into the
 * number field.
 */
package com.dalrira.mcblite.payments.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sellanex.agmiddleware.dto.response.Providers;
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

/**
 * The view references and the values read in the submit handler are instance fields, so
 * submitTransaction and the response callbacks can read them later without passing them along.
 */
public class PayMobileBillsFragment extends Fragment implements Serializable {
    /**
     * Bundle key under which newInstance stores the TransactionModel and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";

    /**
     * populateSpinner picks one of these two lists for the account spinner. The first entry is a
     * placeholder that the submit handler rejects by comparing its text.
     */
    String[] multipleAccounts = {"Select Account", "MCB Lite", "Lite Remit"};
    String[] singleAccount = {"Select Account", "MCB Lite"};
    String txnID, principalAmount, availableBalance, fee, dateTime;
    /**
     * Set by the submit handler just before submitTransaction reads it. Because it is static, one
     * value is shared by every instance and stays after this fragment is gone.
     */
    public static String accountType;
    String number;
    String quickpay;
    /**
     * Child nodes of the first agApp element in the last reply. The parsing block in onSuccess
     * writes it, and the code after that block reads reply fields from it by position.
     */
    NodeList children;
    Button btnContact, btnsubmit, btnback;
    EditText OtherAccount;
    EditText txtAmount;
    EditText txtPinNo, QuickPay;
    String spinnerSim;
    String formattedAmount;
    Activity context;
    ArrayAdapter<String> accountListAdapter;
    String amount;
    ProgressDialog pd;
    String response;
    Spinner TOAccountList;
    String carrierName, mNumber;
    Spinner provider;
    ViewGroup container;
    TransactionModel txnModel;

    /**
     * Stores the model in the arguments Bundle rather than in a field, so onCreate can read it
     * back even when the framework recreates the fragment.
     */
    public static PayMobileBillsFragment newInstance(TransactionModel model) {
        PayMobileBillsFragment fragment = new PayMobileBillsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, model);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this no-argument constructor when it recreates the fragment, so any data
     * must arrive through newInstance's arguments.
     */
    public PayMobileBillsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor; txnModel then
        // stays null.
        if (getArguments() != null) {
            txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.container = container;
        // attachToRoot is false because the framework attaches the returned view to container
        // itself.
        View myView = inflater.inflate(R.layout.fragment_pay_mobile_bills, container, false);
        btnContact = myView.findViewById(R.id.btnContact_PayMobileBill);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a single phone entry. Request code 1 is the value that onActivityResult
                // checks before reading the chosen number.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                startActivityForResult(intent, 1);
            }
        });
        OtherAccount = myView.findViewById(R.id.txtOtherAccount_PayMobileBill);
        txtAmount = myView.findViewById(R.id.txtAmount_PayMobileBill);
        txtPinNo = myView.findViewById(R.id.txtPinNo_PayMobileBill);

        QuickPay = myView.findViewById(R.id.txtQuickPay);
        // Postpaid provider list held in the shared Session map under this key.
        List<Providers> postPaidProviders = Session.providersMap.get("TELCO_POSTPAID_COMPANIES");

        provider = myView.findViewById(R.id.Provider_PayMobileBill);
        TOAccountList = myView.findViewById(R.id.TOAAccountList);
        // The spinner shows each Providers item through its toString. submitTransaction later
        // casts the selected item back to Providers to read getName.
        ArrayAdapter<Providers> providerArray = new ArrayAdapter<Providers>(getActivity(),
                android.R.layout.simple_spinner_item, postPaidProviders);
        providerArray
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provider.setAdapter(providerArray);
        // This must run after TOAccountList is looked up, because populateSpinner sets the adapter
        // on that field.
        populateSpinner();
        // If Quickpay is true this function will set values and lock fields.
        if (QuickPayFragment.quickpayFlag) {

            // Quick pay values come from the entry at quickPay_index in the static
            // QuickPayFragment list.
            OtherAccount.setText(QuickPayFragment.quickPayValuesArrayList
                    .get(QuickPayFragment.quickPay_index).getOtherAccount());
            QuickPay.setText(QuickPayFragment.quickPayValuesArrayList
                    .get(QuickPayFragment.quickPay_index).getShortName());
            // Compares the saved provider, trimmed and ignoring case, with each adapter item's
            // toString and stops at the first match. If nothing matches, the spinner keeps its
            // default first item.
            for (int counter = 0; counter < providerArray.getCount(); counter++) {
                if (QuickPayFragment.quickPayValuesArrayList
                        .get(QuickPayFragment.quickPay_index).getProvider()
                        .trim()
                        .equalsIgnoreCase(providerArray.getItem(counter)
                                .toString())) {
                    provider.setSelection(counter);
                    break;
                }
            }
            // Locks the provider, number, beneficiary name and contact picker so the saved
            // beneficiary can't be changed. Amount, PIN and account type stay editable.
            provider.setEnabled(false);
            OtherAccount.setEnabled(false);
            QuickPay.setEnabled(false);
            btnContact.setEnabled(false);
        }

        btnsubmit = myView.findViewById(R.id.btnTPPsubmit);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears errors from an earlier attempt so only this attempt's failures are shown.
                txtPinNo.setError(null);
                QuickPay.setError(null);
                OtherAccount.setError(null);
                txtAmount.setError(null);
                number = OtherAccount.getText().toString();
                spinnerSim = provider.getSelectedItem().toString();
                amount = txtAmount.getText().toString();
                quickpay = QuickPay.getText().toString();
                // Every check below runs even after one fails, so each invalid field gets its own
                // error at once. done is true only if none of them failed.
                boolean done = true;
                if (!Util.isValidoNumber(OtherAccount.getText().toString())) {
                    done = false;
                    OtherAccount.setError("Please provide a valid Mobile Number.");
                }
                if (!Util.isValidAmount(txtAmount.getText().toString())) {
                    done = false;
                    txtAmount.setError("Please provide a valid Amount.");
                }
                if (!Util.isValidLoginPassword(txtPinNo.getText().toString())) {
                    done = false;
                    txtPinNo.setError("Invalid Mobile Number / wallet PIN entered. Please retry or call 111-555-000 for help.");
                }
                // The beneficiary name is optional and is only checked when something was typed.
                if (quickpay.length() > 0) {
                    if (!Util.isValidbenName(QuickPay.getText().toString())) {
                        done = false;
                        QuickPay.setError("Please provide a valid Beneficiary Name.");
                    }
                }
                if (done) {

                    // The prefix check runs only after the basic checks pass. For example,
                    // 03451234567 passes on 034, while 0211234567 matches none of the five
                    // prefixes and gets the field error without a request being sent.
                    if (!number.startsWith("030")
                            && !number.startsWith("033")
                            && !number.startsWith("032")
                            && !number.startsWith("034")
                            && !number.startsWith("031")) {
                        OtherAccount.setError("Please provide a valid Mobile Number.");
                    } else {
                        // The selected item is compared by its text, so the placeholder entry
                        // stops the submit with a toast.
                        if (TOAccountList.getSelectedItem().equals("Select Account")) {
                            Toast.makeText(getActivity(),
                                    "Please Select Account Type", Toast.LENGTH_LONG).show();
                        } else {
                            // The Lite Remit entry maps to HRA; any other real selection maps to
                            // the single-account value.
                            if (TOAccountList.getSelectedItem().toString()
                                    .equals("Lite Remit")) {
                                accountType = "HRA";
                            } else {
                                accountType = "MCB Lite";
                            }
                            submitTransaction();
                        }
                    }

                }
            }
        });
        btnback = myView.findViewById(R.id.btnBack);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack, returning to the previous screen.
                getFragmentManager().popBackStack();
            }
        });
        return myView;

    }

    /**
     * Reads the form a second time, sends the payment request and routes the reply to a result
     * screen. It is only called from the submit handler after validation and after accountType has
     * been set.
     */
    private void submitTransaction() {
        carrierName = ((Providers) provider.getSelectedItem())
                .getName();
        mNumber = OtherAccount.getText().toString();
        amount = txtAmount.getText().toString();
        // The currency format is fixed to the en-US locale, so the dollar sign and comma grouping
        // are predictable. For example, 1500 becomes $1,500.00, then 1,500.00 here, and 1500.00
        // once the commas are stripped for the request.
        Locale locale = new Locale("en", "us");
        NumberFormat fmt = NumberFormat.getCurrencyInstance(locale);
        formattedAmount = fmt.format(new BigDecimal(amount));
        formattedAmount = formattedAmount.replace("$", "");

        // The PIN is read before resetField is called, so the value sent is captured before the
        // field is reset.
        String pin = txtPinNo.getText().toString();
        Utilities.resetField(txtPinNo);
        Utilities.hideKeyboard(getActivity());
        List<NameValuePair> postRequest = null;
        // In quick pay mode the beneficiary name sent is forced to empty. Otherwise the typed name
        // from the submit handler is sent.
        if (QuickPayFragment.quickpayFlag) {
            quickpay = "";
            postRequest = new RequestParameters().getPayMobileBills(
                    carrierName, mNumber,
                    formattedAmount.replace(",", ""), pin, quickpay,
                    accountType);

        } else {
            postRequest = new RequestParameters().getPayMobileBills(
                    carrierName, mNumber,
                    formattedAmount.replace(",", ""), pin, quickpay,
                    accountType);
        }
        // The handler callbacks below run as the request progresses. Each UI step in them first
        // checks that the fragment is still attached.
        HTTP_ request = new HTTP_(postRequest,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onStart() {
                        // onStart creates the dialog and keeps it in the pd field, so onFinish can
                        // dismiss that same dialog.
                        pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
                        if (pd != null && !pd.isShowing())
                            pd.show();
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        // The null and isShowing checks let onFinish run even when onStart got no
                        // dialog.
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Once the fragment is detached, getFragmentManager and getActivity can no
                        // longer be used for navigation, so the reply is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        if (statusCode == 200) {
                            try {
                                // The reply body is parsed as XML from the string through a
                                // StringReader.
                                DocumentBuilder db = DocumentBuilderFactory
                                        .newInstance().newDocumentBuilder();
                                InputSource is = new InputSource();
                                is.setCharacterStream(new StringReader(content));
                                Document doc = db.parse(is);
                                String nodeName = "agApp";
                                NodeList nodes = doc
                                        .getElementsByTagName(nodeName);
                                // Only the first agApp element is read. Its children are addressed
                                // by fixed position, and child 0 holds the response code.
                                children = nodes.item(0).getChildNodes();
                                response = children.item(0).getTextContent();
                                // The field saved as tokenNo depends on the code. On 00 it is
                                // child 7; on any other code it is child 2.
                                PersistanceMemory
                                        .savePreferences(
                                                "tokenNo",
                                                !response
                                                        .contentEquals("00") ? children
                                                        .item(2).getTextContent() : children
                                                        .item(7).getTextContent());

                            } catch (Exception e) {
                                // Any exception in parsing leads here, for example malformed XML,
                                // no agApp element or too few children. The generic failure screen
                                // is shown and the method returns before the checks below use
                                // response or children.
                                e.printStackTrace();
                                if (QuickPayFragment.quickpayFlag) {
                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(
                                                    R.id.myAccountTab,
                                                    new Response_Error__Fragment(
                                                            "Failed!",
                                                            "Sorry we are currently not avilable\nPlease try later.",
                                                            ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                } else {
                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(
                                                    R.id.paymentTab,
                                                    new Response_Error__Fragment(
                                                            "Failed!",
                                                            "Sorry we are currently not avilable\nPlease try later.",
                                                            ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                }
                                return;
                            }

                            // Code 00 means success. The other fields sit at fixed positions: 2 is
                            // the principal amount, 3 the fee, 4 the transaction ID, 5 the
                            // available balance and 6 the date and time.
                            if (response.contentEquals("00")) {

                                txnID = children.item(4).getTextContent();
                                fee = children.item(3).getTextContent();
                                availableBalance = children.item(5)
                                        .getTextContent();
                                principalAmount = children.item(2)
                                        .getTextContent();
                                dateTime = children.item(6).getTextContent();

                                String MESSAGE = carrierName
                                        + " bill paid for Mobile Number "
                                        + mNumber
                                        + " successfully.\n\nTransaction Amount: Rs. "
                                        + principalAmount + "\nFee: Rs. " + fee
                                        + "\nTransaction ID: " + txnID
                                        + "\nAvailable Balance: Rs. "
                                        + availableBalance + "\nDate Time:"
                                        + dateTime;
                                // Quick pay screens live under the account tab, so results go to
                                // whichever container the flow started from.
                                if (QuickPayFragment.quickpayFlag) {
                                    getFragmentManager().beginTransaction()
                                            .replace(
                                                    R.id.myAccountTab,
                                                    new Response_Success_Fragment(
                                                            "Pay Mobile Bills",
                                                            MESSAGE, null),
                                                    "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                } else {
                                    getFragmentManager().beginTransaction()
                                            .replace(
                                                    R.id.paymentTab,
                                                    new Response_Success_Fragment(
                                                            "Pay Mobile Bills",
                                                            MESSAGE, null),
                                                    "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                }
                            } else if (response.startsWith("5018")) {
                                // A code starting with 5018 means the token has expired. The user
                                // is sent to the login screen and the current activity is
                                // finished.
                                Toast.makeText(getActivity(),
                                        "Transaction Token has Expired",
                                        Toast.LENGTH_LONG).show();

                                Intent intent = new Intent(getActivity(),
                                        LoginPageActivity.class);
                                startActivity(intent);
                                getActivity().finish();

                            } else if (response.contains("=")) {
                                // Only the text after the first equals sign is shown. For example,
                                // a reply of 12=Limit reached shows "Limit reached".
                                int idxEq = response.indexOf("=");
                                if (QuickPayFragment.quickpayFlag) {
                                    getFragmentManager().beginTransaction()
                                            .replace(
                                                    R.id.myAccountTab,
                                                    new Response_Error__Fragment(
                                                            "Unsuccessful",
                                                            response.substring(idxEq + 1),
                                                            ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                } else {
                                    getFragmentManager().beginTransaction()
                                            .replace(
                                                    R.id.paymentTab,
                                                    new Response_Error__Fragment(
                                                            "Unsuccessful",
                                                            response.substring(idxEq + 1),
                                                            ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                }

                            } else {
                                // Any other code, with no equals sign, is shown as it stands.
                                if (QuickPayFragment.quickpayFlag) {
                                    getFragmentManager().beginTransaction()
                                            .replace(
                                                    R.id.myAccountTab,
                                                    new Response_Error__Fragment(
                                                            "Unsuccessful", response,
                                                            ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                } else {
                                    getFragmentManager().beginTransaction()
                                            .replace(
                                                    R.id.paymentTab,
                                                    new Response_Error__Fragment(
                                                            "Unsuccessful", response,
                                                            ""), "")
                                            .addToBackStack("")
                                            .commitAllowingStateLoss();
                                }

                            }
                        } else {

                            // A non-200 status never reaches the XML parsing and shows the generic
                            // failure screen.
                            if (QuickPayFragment.quickpayFlag) {
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(
                                                R.id.myAccountTab,
                                                new Response_Error__Fragment(
                                                        "Failed!",
                                                        "Sorry we are currently not avilable\nPlease try later.",
                                                        ""), "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            } else {
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(
                                                R.id.paymentTab,
                                                new Response_Error__Fragment(
                                                        "Failed!",
                                                        "Sorry we are currently not avilable\nPlease try later.",
                                                        ""), "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            }
                        }
                        // The superclass handler is called after routing, including after the
                        // login redirect.
                        super.onSuccess(statusCode, content);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Same attachment guard as in onSuccess, for a request that failed.
                        if (!isAdded()) {
                            return;
                        }
                        Util.getHttpCodeMessage(statusCode);
                        // A network or host failure shows one fixed message whatever the status
                        // code is.
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(
                                            R.id.myAccountTab,
                                            new Response_Error__Fragment(
                                                    "Failed!", "Host not responding.\nplease try later",
                                                    ""), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        } else {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(
                                            R.id.paymentTab,
                                            new Response_Error__Fragment(
                                                    "Failed!", "Host not responding.\nplease try later",
                                                    ""), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        }
                        super.onFailure(statusCode, headers, responseBody, error);
                    }

                    @Override
                    public void onRetry() {
                        super.onRetry();
                    }

                });
        request.init();
    }

    /**
     * Shows both account choices only when SubMenuActivity.HRAAccount holds a non-empty value;
     * otherwise the single-account list is used. Exactly one branch always runs, so the adapter is
     * set before setDropDownViewResource is called.
     */
    public void populateSpinner() {
        if (SubMenuActivity.HRAAccount != null && !SubMenuActivity.HRAAccount.equalsIgnoreCase("")) {
            accountListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, multipleAccounts);
        } else if (SubMenuActivity.HRAAccount == null || SubMenuActivity.HRAAccount.equalsIgnoreCase("")) {
            accountListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, singleAccount);
        }
        accountListAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        TOAccountList.setAdapter(accountListAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the contact picker started with request code 1 is handled. A
        // cancelled pick leaves the field unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // Queries the picked contact URI with all columns and reads the phone number column
            // from its first row.
            Cursor cursor = getActivity().getContentResolver().query(uri,
                    null, null, null, null);
            cursor.moveToFirst();

            int phoneIndex = cursor
                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String num = cursor.getString(phoneIndex);
            // The cursor is closed right after the one value is read.
            cursor.close();
            // Spaces and dashes are removed before the prefix rules run. For example, +92
            // 300-1234567 becomes +923001234567, then 03001234567.
            String phoneNumber = num.replace(" ", "").trim().replace("-", "");
            // Normalise international prefixes to the local leading zero
            if (phoneNumber.startsWith("+92")) {
                phoneNumber = phoneNumber.replaceFirst("\\+92", "0");
            }
            // The rules run in this order: +92, then 0092, then 92. Each replacement leaves a
            // leading 0, so a later rule can't match again. A bare 92 prefix is also rewritten to
            // 0.
            if (phoneNumber.startsWith("0092")) {
                phoneNumber = phoneNumber.replaceFirst("0092", "0");
            }
            if (phoneNumber.startsWith("92")) {
                phoneNumber = phoneNumber.replaceFirst("92", "0");
            }

            // The field is filled even in quick pay mode, although in that mode the contact button
            // is disabled and can't start the picker.
            OtherAccount.setText(phoneNumber);
        }
    }
}
