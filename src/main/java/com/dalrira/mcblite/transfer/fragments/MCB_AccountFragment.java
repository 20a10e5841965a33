/*
 * Collects a destination account number, an amount, an optional beneficiary short name and an
 * account type, then sends them in one request and routes the user by the XML reply. The reply
 * leads to a confirmation screen, to the login screen, or to an error screen. The click handler
 * validates the input and calls submitTransaction, which builds the parameters, starts the HTTP
 * call and keeps the values its callbacks read later (otherAccount, amount, formattedAmount,
 * children, pd). The static QuickPayFragment.quickpayFlag switches to quick pay mode, which
 * prefills and locks the account and name fields. In that mode every follow-up screen goes into
 * the myAccountTab container instead of transferTab.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.Response_Error__Fragment;
import com.dalrira.mcblite.fragments.SecondScreen_mcbmobileAndUserFragment;
import com.dalrira.mcblite.myaccount.fragments.QuickPayFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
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
 * Implements Serializable, yet it holds views, a dialog and an Activity reference; only the
 * TransactionModel travels through the arguments Bundle.
 */
public class MCB_AccountFragment extends Fragment implements Serializable {

    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so the value from the latest submit stays readable through the class after this
     * fragment is gone and is shared by every instance.
     */
    public static String quickpay;
    /**
     * Static and set only in the submit handler: "HRA" when "Lite Remit" is picked, otherwise the
     * other spinner label. submitTransaction passes it on to the request.
     */
    public static String accountType;
    String otpEnabled;
    TransactionModel txnModel;
    String txnRef;
    String response, accTitle, otherAccount, amount, formattedAmount;
    ProgressDialog pd;
    Activity context;
    ViewGroup container;
    EditText txtAmount, txtOtherAccount, QuickPay;
    Spinner TOAccountList;
    Button btnsubmit, btnback;
    ArrayAdapter<String> accountListAdapter;
    /**
     * children holds the agApp element's child nodes once a reply is parsed, and onSuccess reads
     * it again after the try block.
     */
    NodeList children, nameValuePair;
    /**
     * Index 0 of both arrays is the placeholder that the submit handler rejects. populateSpinner
     * picks the three-entry array only when an HRA account is present.
     */
    String multipleAccounts[] = {"Select Account", "MCB Lite", "Lite Remit"};
    String singleAccount[] = {"Select Account", "MCB Lite"};

    /**
     * Stores the model under the "transaction" key so that onCreate can read it back, including
     * when Android recreates the fragment through the empty constructor.
     */
    public static MCB_AccountFragment newInstance(TransactionModel txnModel) {
        MCB_AccountFragment fragment = new MCB_AccountFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, txnModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android calls this no-argument constructor when it recreates the fragment, so the model must
     * come from the arguments and not from a constructor.
     */
    public MCB_AccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments were set, txnModel simply stays null.
        if (getArguments() != null) {
            this.txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_mcb_account, container, false);
        txtOtherAccount = view.findViewById(R.id.txtOtherAccount_MCBAccount);
        txtAmount = view.findViewById(R.id.txtAmount_MCBAccount);
        TOAccountList = view.findViewById(R.id.TOAAccountList);
        QuickPay = view.findViewById(R.id.txtQuickPay);

        btnsubmit = view.findViewById(R.id.btnSubmit_MCBAccount);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every check runs before the result is used, so all invalid fields show their
                // error at once instead of only the first one.
                boolean validation = true;
                if (!Util.isValidAccountNumber(txtOtherAccount.getText().toString())) {
                    txtOtherAccount.setError("Please provide a valid MCB Account Number.");
                    validation = false;
                }
                if (!Util.isValidAmount(txtAmount.getText().toString())) {
                    txtAmount.setError("Please provide a valid Amount.");
                    validation = false;
                }
                // The beneficiary name is optional: it is checked only when it is not empty.
                if (QuickPay.getText().toString().length() > 0) {
                    if (!Util.isValidbenName(QuickPay.getText().toString())) {
                        QuickPay.setError("Please provide a valid Beneficiary Name.");
                        validation = false;
                    }
                }
                if (validation) {
                    // The spinner is checked only once the text fields pass, so a placeholder pick
                    // with bad fields shows only the field errors.
                    if (TOAccountList.getSelectedItem().equals("Select Account")) {
                        Toast.makeText(getActivity(), "Please Select Account Type", Toast.LENGTH_LONG).show();
                    } else {
                        if (TOAccountList.getSelectedItem().toString().equals("Lite Remit")) {
                            accountType = "HRA";
                        } else {
                            accountType = "MCB Lite";
                        }
                        submitTransaction();
                    }
                }
            }
        });

        // Has to run after TOAccountList is found above, because populateSpinner sets its adapter.
        populateSpinner();

        // In quick pay mode the account and name come from the entry at quickPay_index and are
        // disabled, so the user can change only the amount and the account type.
        if (QuickPayFragment.quickpayFlag) {
            txtOtherAccount.setEnabled(false);
            QuickPay.setEnabled(false);
            txtOtherAccount.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getOtherAccount());
            QuickPay.setText(QuickPayFragment.quickPayValuesArrayList.get(QuickPayFragment.quickPay_index).getShortName());
        }

        btnback = view.findViewById(R.id.btnBack_MCBAccount);
        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Going back pops this fragment off the back stack and sends nothing.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    private void submitTransaction() {
        // Sets this static marker on the activity before the request starts.
        SubMenuActivity.otpField = "mcbAccount";
        otherAccount = txtOtherAccount.getText().toString();
        amount = txtAmount.getText().toString();
        // This runs only after the submit handler's checks have passed. new BigDecimal still throws
        // NumberFormatException on text it cannot parse.
        BigDecimal amount_ = new BigDecimal(amount);
        // Formats with two decimals and grouping, e.g. "1234.5" becomes "$1,234.50"; the next line
        // drops the "$" to give "1,234.50".
        formattedAmount = NumberFormat.getCurrencyInstance(new Locale("en", "us")).format(amount_);
        formattedAmount = formattedAmount.replace("$", "");
        quickpay = QuickPay.getText().toString();
        Utilities.hideKeyboard(getActivity());
        List<NameValuePair> params;
        // The request gets the amount with commas removed ("1234.50"), while formattedAmount keeps
        // them for display. In quick pay mode an empty name is sent in place of the disabled
        // field's text.
        if (QuickPayFragment.quickpayFlag) {
            quickpay = "";
            params = new RequestParameters().getMCBAccountTitleFetch(otherAccount,
                    formattedAmount.replace(",", ""), quickpay, accountType);
        } else {
            params = new RequestParameters().getMCBAccountTitleFetch(otherAccount,
                    formattedAmount.replace(",", ""), quickpay, accountType);
        }
        // The handler's callbacks read the fields set above. onStart and onFinish bracket the
        // request with the progress dialog, and onSuccess or onFailure pick the next screen.
        HTTP_ http = new HTTP_(params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                // A new progress dialog is made at the start of each request and dismissed in
                // onFinish.
                pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
                if (pd != null && !pd.isShowing()) {
                    pd.show();
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                // Dismisses only the dialog made in onStart, which pd still points to.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Stops once the fragment is detached, because getFragmentManager and getActivity
                // cannot be used then.
                if (!isAdded()) {
                    return;
                }
                if (statusCode == 200) {
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();

                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(content));

                        Document doc = builder.parse(is);

                        // All reads go by position in getChildNodes of the first agApp element.
                        // Text nodes count too, so the indexes rely on the reply's exact layout.
                        NodeList rootNode = doc.getElementsByTagName("agApp");
                        children = rootNode.item(0).getChildNodes();
                        // Child 0 holds the response code, and "00" is the only value that leads
                        // to the confirmation screen.
                        response = children.item(0).getTextContent();

                        // The token is saved from a different child depending on the code: child 4
                        // for "00", child 2 for anything else.
                        if (!response.contentEquals("00"))
                            PersistanceMemory.savePreferences("tokenNo", children.item(2).getTextContent());
                        else
                            PersistanceMemory.savePreferences("tokenNo", children.item(4).getTextContent());

                    } catch (Exception e) {
                        // A parse error or a missing node (item returns null) ends here and shows
                        // the generic failure screen without going further.
                        e.printStackTrace();
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""), "").
                                    addToBackStack("").
                                    commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""), "").
                                    addToBackStack("").
                                    commitAllowingStateLoss();
                        }
                        return;
                    }

                    if (response.contentEquals("00")) {
                        // The account title is the second child of the first element inside child
                        // 2, and child 3 holds the OTP flag.
                        NodeList data = children.item(2).getChildNodes().item(0).getChildNodes();
                        accTitle = data.item(1).getTextContent();
                        otpEnabled = children.item(3).getTextContent();

                        String info = "";

                        // Only when the flag reads "true", ignoring case, are children 6, 4 and 5
                        // copied to the activity's static senderNum, startIndex and endIndex.
                        if (otpEnabled.equalsIgnoreCase("true")) {
                            SubMenuActivity.senderNum = children.item(6).getTextContent().toString();
                            SubMenuActivity.startIndex = children.item(4).getTextContent().toString();
                            SubMenuActivity.endIndex = children.item(5).getTextContent().toString();
                        }

                        // A title starting with "*" is left out of the confirmation text, which
                        // then shows only the account number and the amount.
                        if (accTitle.toString().startsWith("*")) {
                            info = "Confirm: Payment to Account Number " + otherAccount + "\n" + "Amount : Rs " + formattedAmount;

                        } else {
                            info = "Confirm: Payment to Account Number " + otherAccount + "\n" + "Account Title : " + accTitle + "\nAmount : Rs " + formattedAmount;
                        }

                        // Both branches push the confirmation screen under back stack name "form1"
                        // with the raw amount and the formatted amount. The container depends on
                        // quick pay mode.
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, SecondScreen_mcbmobileAndUserFragment.
                                    newInstance("MCB Account/Card",
                                            info,
                                            "MCBACCOUNT",
                                            amount,
                                            otherAccount,
                                            otpEnabled,
                                            formattedAmount), "").
                                    addToBackStack("form1").
                                    commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, SecondScreen_mcbmobileAndUserFragment.
                                    newInstance("MCB Account/Card",
                                            info,
                                            "MCBACCOUNT",
                                            amount,
                                            otherAccount,
                                            otpEnabled,
                                            formattedAmount), "").
                                    addToBackStack("form1").
                                    commitAllowingStateLoss();
                        }
                    } else if (response.startsWith("5018")) {
                        // A code starting with "5018" opens the login activity and finishes this
                        // one.
                        Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else if (response.contains("=")) {
                        // Shows only the text after the first "=", e.g. "12=Invalid account" shows
                        // "Invalid account".
                        int i = response.indexOf("=");
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().
                                    replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful",
                                            response.substring(i+1), ""), "").
                                    addToBackStack("").
                                    commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().
                                    replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful",
                                            response.substring(i+1), ""), "").
                                    addToBackStack("").
                                    commitAllowingStateLoss();
                        }
                    } else {
                        // Any other code is shown to the user as it is.
                        if (QuickPayFragment.quickpayFlag) {
                            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful", response, ""), "").
                                    addToBackStack("").
                                    commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Unsuccessful", response, ""), "").
                                    addToBackStack("").
                                    commitAllowingStateLoss();
                        }
                    }
                } else {
                    // Any HTTP status other than 200 that reaches onSuccess gets the same generic
                    // failure screen as a parse error.
                    if (QuickPayFragment.quickpayFlag) {
                        getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""), "").
                                addToBackStack("").
                                commitAllowingStateLoss();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", ""), "").
                                addToBackStack("").
                                commitAllowingStateLoss();
                    }
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) {
                    return;
                }
                // Its return value is not used, and the user sees a fixed "Host not responding"
                // message whatever the status.
                Util.getHttpCodeMessage(statusCode);
                if (QuickPayFragment.quickpayFlag) {
                    getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", ""), "").
                            addToBackStack("").
                            commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.transferTab, new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", ""), "").
                            addToBackStack("").
                            commitAllowingStateLoss();
                }
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }
        });
        // init is the call that starts the request, so nothing reaches the server before this
        // line.
        http.init();
    }

    /**
     * Turns a count of minor units into a major-unit amount with two decimals and no sign, e.g.
     * "12345" becomes "123.45" and "-250" becomes "2.50".
     */
    static String convertToMajorMinorCurrency(String instring) {
        String amountText = instring.trim();
        double val;
        try {
            // Text that is not a whole number within int range falls through to the catch. So
            // "12.5" becomes "12.50", and "3000000000" is taken as major units, giving
            // "3,000,000,000.00".
            Integer minorUnits = Integer.parseInt(amountText);
            if (minorUnits < 0) {
                minorUnits = minorUnits * -1;
            }
            Integer major = minorUnits / 100;
            Integer minor = minorUnits % 100;
            // Pads the minor part to two digits, so 5 minor units give "0.05".
            String finalString = major + "." + (minor < 10 ? "0" + minor : minor);
            val = Double.parseDouble(finalString);
        } catch (NumberFormatException ne) {
            // Throws NumberFormatException from here when the text is not a number in either form.
            val = Double.parseDouble(amountText);
            if (val < 0)
                val = val * -1;
        }
        // The integer part has no required digit, so 0.05 is formatted as ".05" with no leading
        // zero.
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        return formatter.format(val);
    }

    /**
     * The two conditions cover every case, so accountListAdapter is always assigned before it is
     * used. getActivity() must not be null when this runs.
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
