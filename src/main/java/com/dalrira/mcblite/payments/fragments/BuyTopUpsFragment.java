/*
 * Collects a prepaid mobile top-up request, sends it over HTTP and shows the result as a success
 * or error fragment. onCreateView wires the views: the provider spinner is filled from the shared
 * provider list and refills the amount spinner on each selection. The contact button opens a phone
 * picker, and onActivityResult cleans the picked number into the number field. The submit button
 * validates the input before calling submitTransaction, whose response handler parses the XML
 * reply, stores a token through PersistanceMemory and reads values by child position. The static
 * QuickPayFragment.quickpayFlag, read throughout, locks the prefilled fields and sends every
 * result screen to the account tab container instead of the payment tab.
 */
package com.dalrira.mcblite.payments.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Form views and the values of the latest reply are held as fields, so the submit listener,
 * submitTransaction and the handler callbacks share state through the instance rather than through
 * parameters.
 */
public class BuyTopUpsFragment extends Fragment implements Serializable {
    /**
     * Bundle key under which newInstance stores the TransactionModel and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";

    TransactionModel txnModel;

    Activity context;
    Spinner TATprovider, TATamount,TOAccountList;
    Button btnContact, btnsubmit, btnback, clearTATButton;
    EditText OtherAccount;
    EditText txtPinNo, QuickPay;
    TextView lblTATWelcomeToAirTimePurchasePage;
    ProgressDialog pd;
    String String;
    String carrierName, mNumber, response;
    String sms, number, quickpay, amount, spinnerSim;
    String txnID, availableBalance, principalAmount, fee, dateTime;
    String[] amountOptions;
    ArrayAdapter<String> spinnerAmountArrayAdapter;
    String selectedItem;

    /**
     * Read once when the instance is built, from the session-wide provider map under the prepaid
     * companies key; it backs the provider spinner, so its contents decide which providers can be
     * chosen.
     */
    List<Providers> companies = Session.providersMap.get("TELCO_PREPAID_COMPANIES");

    /**
     * Child nodes of the first agApp element from the latest reply; kept as a field so the success
     * branch can read values from it after the parsing try block.
     */
    NodeList children;
    private static final int CONTACT_PICKER_RESULT = 1001;
    ViewGroup container;
    private ProgressDialog progressDialog;
    String[] denoms = {"100", "300", "600", "1000", ""};


    /**
     * Puts the transaction model in the arguments bundle, which the framework restores when it
     * recreates the fragment, so onCreate can read it back.
     */
    public static BuyTopUpsFragment newInstance(TransactionModel txnModel) {
        BuyTopUpsFragment fragment = new BuyTopUpsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, txnModel);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance, and txnModel then
        // stays null.
        if (getArguments() != null) {
            txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity is kept in context because the provider spinner listener builds its
        // adapter from it.
        this.container = container;
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_buy_top_ups,
                container, false);

        OtherAccount = rootView.findViewById(R.id.TxtOtherAccount_Air_Time_Purchase);
        txtPinNo = rootView.findViewById(R.id.TxtPIN_Air_Time_Purchase);
        QuickPay = rootView.findViewById(R.id.txtQuickPay);

        btnContact = rootView.findViewById(R.id.btnContact_Air_Time_Purchase);
        // The picker asks for phone-number content; request code 1 is the value onActivityResult
        // switches on, so the two must change together.
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent contactPickerIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                contactPickerIntent
                        .setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                startActivityForResult(contactPickerIntent, 1);

            }
        });

        TATamount = rootView.findViewById(R.id.spinner2AmountAttp);

        TATprovider = rootView.findViewById(R.id.spinner1ProviderAttp);
        TOAccountList = rootView.findViewById(R.id.TOAAccountList);


        // Must run after TOAccountList is found, since populateSpinner sets its adapter directly.
        populateSpinner();

        // Each Providers item shows through its toString in the spinner, and the quick pay match
        // below compares the saved name against that same text.
        final ArrayAdapter<Providers> adapter = new ArrayAdapter<Providers>(getActivity(), android.R.layout.simple_spinner_item, companies);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        TATprovider.setAdapter(adapter);

        // Refill the amount spinner with the selected provider's denominations
        TATprovider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Object selectedProvider = TATprovider.getItemAtPosition(position);
                // The provider's denominations arrive as one comma-separated string; for example
                // "100,300,500" splits into three amount options. Each selection builds a fresh
                // adapter, so the amount list follows the current provider.
                String denomination = "" + ((Providers) selectedProvider).getTelcoDenominations();
                String denoms[] = denomination.split(",");
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, denoms);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                TATamount.setAdapter(adapter);

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // In quick pay mode the saved entry at quickPay_index fills the number and short name.
        // Those fields, the contact button and the provider spinner are then disabled so the saved
        // values cannot be edited.
        if (QuickPayFragment.quickpayFlag == true) {
            QuickPay.setEnabled(false);
            btnContact.setEnabled(false);
            TATprovider.setEnabled(false);
            OtherAccount.setEnabled(false);
            OtherAccount.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getOtherAccount());
            QuickPay.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getShortName());
            // Finds the provider whose display text matches the saved provider name, ignoring case
            // and trimming the saved side. Selecting it fires the listener above, which loads that
            // provider's amounts. With no match the spinner keeps its first item.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getProvider().trim().equalsIgnoreCase(adapter.getItem(i).toString())) {
                    TATprovider.setSelection(i);
                    break;
                }
            }
        }

        // on submit button
        btnsubmit = rootView.findViewById(R.id.btnTATsubmit);

        btnsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Errors from an earlier attempt are cleared first, so only the current problems
                // show.
                txtPinNo.setError(null);
                QuickPay.setError(null);
                OtherAccount.setError(null);

                // Every check runs even after one fails, so all invalid fields are flagged in one
                // pass.
                boolean isValid = true;
                number = OtherAccount.getText().toString();
                // Spinner selections are read as text here; submitTransaction later reads the
                // provider spinner again, as a Providers object, to get its name.
                spinnerSim = TATprovider.getSelectedItem().toString();
                amount = TATamount.getSelectedItem().toString();
                quickpay = QuickPay.getText().toString();

                if (!Util.isValidoNumber(OtherAccount.getText().toString())) {
                    OtherAccount.setError("Please provide a valid Mobile Number.");
                    isValid = false;
                }

                if (!Util.isValidLoginPassword(txtPinNo.getText().toString())) {
                    txtPinNo.setError("Invalid Mobile Number / wallet PIN entered. Please retry or call 111-000-622 for help.");
                    isValid = false;
                }
                // The beneficiary name is optional and is validated only when something was typed.
                if (quickpay.length() > 0) {
                    if (!Util.isValidbenName(QuickPay.getText().toString())) {
                        QuickPay.setError("Please provide a valid Beneficiary Name.");
                        isValid = false;
                    }
                }
                // Submission needs every check passed and a non-empty amount. A failing prefix
                // check below only marks the number field, and nothing is sent.
                if (isValid == true && !(amount.contentEquals("") || amount == null)) {
                    // The number must begin with one of the five listed prefixes; for example
                    // 03001234567 passes, while 04001234567 gets the error.
                    if (!number.startsWith("030") && !number.startsWith("033")
                            && !number.startsWith("032") && !number.startsWith("034") && !number.startsWith("031")) {
                        OtherAccount.setError("Please provide a valid Mobile Number.");
                    } else if(TOAccountList.getSelectedItem().equals("Select Account")){
                        Toast.makeText(getActivity(), "Please Select Account Type", Toast.LENGTH_LONG).show();
                    }else {
                        // The chosen account label maps to the accountType sent with the request:
                        // "Lite Remit" gives HRA, and the other real entry gives its own label.
                        if(TOAccountList.getSelectedItem().toString().equals("Lite Remit")){
                            accountType = "HRA";
                        }else {
                            accountType = "MCB Lite";
                        }
                        submitTransaction();
                    }
                }
            }
        });

        btnback = rootView.findViewById(R.id.button1goBack);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack and returns to the screen that added
                // it.
                getFragmentManager().popBackStack();

            }
        });
        return rootView;
    }

    /**
     * Reads the selected provider, the number and the PIN, builds the request parameters and
     * starts the HTTP call; the handler callbacks choose the result screen.
     */
    private void submitTransaction() {


        carrierName = ((Providers) TATprovider.getSelectedItem()).getName();
        mNumber = OtherAccount.getText().toString();
        // The PIN is captured before the field is passed to Utilities.resetField and the keyboard
        // is hidden, so the value sent is what the user typed.
        String txPin = txtPinNo.getText().toString();

        Utilities.resetField(txtPinNo);
        Utilities.hideKeyboard(getActivity());
        List<NameValuePair> params;

        // In quick pay mode the short name field holds the saved entry's name, and an empty value
        // is sent in its place.
        if (QuickPayFragment.quickpayFlag == true) {
            quickpay = "";
        }
        // Uses the amount read in the submit listener and the static accountType set there, so
        // this method depends on that listener having run first.
        params = new RequestParameters().getBuyTopUps(carrierName, mNumber, amount, txPin, quickpay,accountType);

        new HTTP_(params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                // The progress dialog shows when the request starts, and onFinish dismisses it;
                // both check pd, so a missing dialog or one already in the target state is left
                // alone.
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
            public void onSuccess(int statusCode, String content) {
                // A reply that arrives after the fragment is detached is dropped, since
                // getFragmentManager and getActivity would no longer refer to a live screen.
                if (!isAdded()) {
                    return;
                }
                if (statusCode == 200) {


                    try {
                        // The body is parsed as XML; the first child of the first agApp element is
                        // the response code, and the other values are found by child position.
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(content));
                        Document root = builder.parse(is);
                        NodeList nodelist = root.getElementsByTagName("agApp");
                        children = nodelist.item(0).getChildNodes();
                        response = children.item(0).getTextContent();
                        // The token is saved on every parsed reply, but its position depends on
                        // the code: child 2 for any code other than 00, child 7 for 00.
                        if(!response.contentEquals("00")) {
                            PersistanceMemory.savePreferences("tokenNo", children.item(2).getTextContent());
                        } else {
                            PersistanceMemory.savePreferences("tokenNo", children.item(7).getTextContent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (QuickPayFragment.quickpayFlag == true) {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(
                                            R.id.myAccountTab,
                                            new Response_Error__Fragment("Failed!",
                                                    "Sorry we are currently not avilable\nPlease try later.",
                                                    "")
                                            , "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        } else {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(
                                            R.id.paymentTab,
                                            new Response_Error__Fragment("Failed!",
                                                    "Sorry we are currently not avilable\nPlease try later.",
                                                    "")
                                            , "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        }
                        return;
                    }

                    // For code 00, children 2 to 6 hold the principal amount, fee, transaction ID,
                    // balance and date time, which are joined into the success message.
                    if (response.contentEquals("00")) {
                        txnID = children.item(4).getTextContent();
                        fee = children.item(3).getTextContent();
                        availableBalance = children.item(5).getTextContent();
                        principalAmount = children.item(2).getTextContent();
                        dateTime = children.item(6).getTextContent();

                        //case of success message displayed
                        final String Message = carrierName + " Top-Up bought for Mobile Number " + mNumber + " successfully." +
                                "\n\nTransaction Amount: Rs." + principalAmount + "\nFee: Rs." + fee + "\nTransaction ID: " + txnID
                                + "\nAvailable Balance: Rs." + availableBalance + "\nDate Time:" + dateTime;
                        // Result fragments replace the account tab container in quick pay mode and
                        // the payment tab otherwise, and each is added to the back stack.
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity state has been saved.
                        if (QuickPayFragment.quickpayFlag == true) {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(
                                            R.id.myAccountTab,
                                            new Response_Success_Fragment(
                                                    "Air Time Purchase",
                                                    Message,
                                                    null), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        } else {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(
                                            R.id.paymentTab,
                                            new Response_Success_Fragment(
                                                    "Air Time Purchase",
                                                    Message,
                                                    null), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                        }


                    } else {

                        // Codes starting with 5018 end the session: a toast shows, the login
                        // screen starts and the host activity finishes.
                        if (response.startsWith("5018")) {
                            Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();
                            Intent logIn_Intent = new Intent(getActivity(), LoginPageActivity.class);
                            startActivity(logIn_Intent);
                            getActivity().finish();

                        } else if (response.contains("=")) {
                            // For a reply such as "E1=Insufficient funds", the text after the
                            // first equals sign, here "Insufficient funds", becomes the error
                            // message.
                            int equal = response.indexOf("=");

                            if (QuickPayFragment.quickpayFlag == true) {
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(
                                                R.id.myAccountTab,
                                                new Response_Error__Fragment(
                                                        "Unsuccessful",
                                                        response.substring(equal + 1),
                                                        "")
                                                , "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            } else {
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(
                                                R.id.paymentTab,
                                                new Response_Error__Fragment(
                                                        "Unsuccessful",
                                                        response.substring(equal + 1),
                                                        "")
                                                , "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            }
                        } else {
                            // Any other code that is not 00 is shown as the raw response text.
                            if (QuickPayFragment.quickpayFlag == true) {
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(
                                                R.id.myAccountTab,
                                                new Response_Error__Fragment(
                                                        "Unsuccessful",
                                                        response,
                                                        "")
                                                , "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            } else {
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(
                                                R.id.paymentTab,
                                                new Response_Error__Fragment(
                                                        "Unsuccessful",
                                                        response,
                                                        "")
                                                , "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            }
                        }
                    }


                } else {
                    // Non-200 status codes get the same generic failure screen as a parse error,
                    // in the container chosen by the quick pay flag.
                    if (QuickPayFragment.quickpayFlag == true) {
                        getFragmentManager()
                                .beginTransaction()
                                .replace(
                                        R.id.myAccountTab,
                                        new Response_Error__Fragment("Failed!",
                                                "Sorry we are currently not avilable\nPlease try later.",
                                                "")
                                        , "")
                                .addToBackStack("")
                                .commitAllowingStateLoss();
                    } else {
                        getFragmentManager()
                                .beginTransaction()
                                .replace(
                                        R.id.paymentTab,
                                        new Response_Error__Fragment("Failed!",
                                                "Sorry we are currently not avilable\nPlease try later.",
                                                "")
                                        , "")
                                .addToBackStack("")
                                .commitAllowingStateLoss();
                    }
                }

                // The superclass handler runs after the result screen is chosen, on every branch
                // that did not return early.
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures show a fixed host-not-responding screen in the same container
                // as other results, unless the fragment is already detached.
                if (!isAdded()) {
                    return;
                }

                Util.getHttpCodeMessage(statusCode);
                if (QuickPayFragment.quickpayFlag == true) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.myAccountTab,
                                    new Response_Error__Fragment("Failed!",
                                            "Host not responding.\nplease try later",
                                            "")
                                    , "")
                            .addToBackStack("")
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.paymentTab,
                                    new Response_Error__Fragment("Failed!",
                                            "Host not responding.\nplease try later",
                                            "")
                                    , "")
                            .addToBackStack("")
                            .commitAllowingStateLoss();
                }

                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }
        }).init();


    }

    /**
     * Handles the contact picker reply by putting the first row's phone number, once cleaned, into
     * the number field. A cancelled pick or an empty cursor leaves the field unchanged.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only request code 1, the one the contact button uses, is handled; other codes fall
        // through with nothing done.
        switch (reqCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();

                    Cursor c = getActivity().getContentResolver().query(
                            contactData, null, null, null, null);
                    if (!c.moveToFirst()) {
                        c.close();
                        break;
                    }

                    String number = c
                            .getString(c
                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    c.close();

                    // Spaces, then surrounding whitespace, then dashes are removed; for example
                    // "+92 300-1234567" becomes "+923001234567" before the prefix rules run.
                    number = number.replace(" ", "");

                    number = number.trim();

                    number = number.replace("-", "");

                    // Normalise international Pakistani prefixes to a leading 0
                    if (number.startsWith("+92"))
                        number = number.replaceFirst("\\+92", "0");


                    // The prefix rules run in order on the current value. "+923001234567" becomes
                    // "03001234567" at the first rule, and the later two then no longer match;
                    // "00923001234567" likewise ends as "03001234567".
                    if (number.startsWith("0092"))
                        number = number.replaceFirst("0092", "0");

                    // A bare 92 prefix is also replaced, so 923001234567 becomes 03001234567.
                    if (number.startsWith("92"))
                        number = number.replaceFirst("92", "0");


                    OtherAccount.setText(number);

                }
                break;
        }
    }

    /**
     * Pins the activity to its current orientation, portrait or landscape; any other configuration
     * value leaves the requested orientation as it was.
     */
    private void mLockScreenRotation() {
        // Stop the screen orientation changing during an event
        switch (this.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    /**
     * The first entry in both lists is the prompt that the submit listener rejects.
     */
    String[] singleAccount = {"Select Account", "MCB Lite"};
    String[] multipleAccounts = {"Select Account", "MCB Lite", "Lite Remit"};
    /**
     * Static, so the value chosen on submit is shared by all instances and read afterwards by
     * submitTransaction.
     */
    public static String accountType;
    ArrayAdapter<String> accountListAdapter;

    /**
     * Offers the extra account entry only when SubMenuActivity.HRAAccount holds a non-empty value;
     * null or empty gives the two-entry list. The two conditions cover every case, so an adapter
     * is set on each call.
     */
    public void populateSpinner() {

        if (SubMenuActivity.HRAAccount != null && !SubMenuActivity.HRAAccount.equalsIgnoreCase("")) {
            accountListAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, multipleAccounts);
        } else if (SubMenuActivity.HRAAccount == null || SubMenuActivity.HRAAccount.equalsIgnoreCase("")) {
            accountListAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, singleAccount);
        }
        accountListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        TOAccountList.setAdapter(accountListAdapter);
    }

}
