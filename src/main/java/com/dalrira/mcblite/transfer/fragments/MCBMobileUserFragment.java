/*
 * Takes an amount and a mobile number entered twice, typed or picked from the phone's contacts,
 * and checks them before sending the number to the server through HTTP_. A response code of "0000"
 * opens a confirmation screen in the transferTab container. Any other code, an unreadable body or
 * a failed request puts an error screen there instead. newInstance delivers the TransactionModel
 * in the arguments bundle, and onCreate reads it back. Contact picks come back through
 * onActivityResult, and the request code (1 or 2) decides which number field is filled.
 */
package com.dalrira.mcblite.transfer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalrira.mcblite.fragments.SecondScreen_mcbmobileAndUserFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;

public class MCBMobileUserFragment extends Fragment implements Serializable {


    /**
     * Bundle key under which newInstance stores the serialized TransactionModel and onCreate reads
     * it back.
     */
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";
    TransactionModel txnModel;
    ProgressDialog pd;
    ViewGroup container;
    Button btnsubmit, btnback;
    EditText txtAmount;
    EditText txtOtherAccount;
    EditText txtConformOtherAccount;

    /**
     * Captured when the request is sent, so the confirmation text shows the number that was looked
     * up even if the field is edited while the request is pending.
     */
    String oNumber;
    Activity context;


    public MCBMobileUserFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the model through setArguments rather than a constructor lets the framework rebuild
     * the fragment with the same bundle, and onCreate then reads it again.
     */
    public static MCBMobileUserFragment newInstance(TransactionModel txnModel) {
        MCBMobileUserFragment fragment = new MCBMobileUserFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, txnModel);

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = container;
        // Inflating with a null parent skips the container's layout params, and the container is
        // only kept in a field.
        View v = inflater.inflate(R.layout.fragment_mcbmobile_user, null, false);

        txtAmount = v.findViewById(R.id.txtAmount_MCBMobileUser);

        txtConformOtherAccount = v.findViewById(R.id.txtConformOtherAccount_MCBMobileUser);

        txtOtherAccount = v.findViewById(R.id.txtOtherAccount_MCBMobileUser);
        InputFilter[] filterArray = new InputFilter[1];
        // Caps input at 11 characters, the length of a local number such as "03001234567" produced
        // by the contact normalisation below.
        filterArray[0] = new InputFilter.LengthFilter(11);
        txtOtherAccount.setFilters(filterArray);
        txtOtherAccount.setInputType(InputType.TYPE_CLASS_NUMBER);

        ((Button) v.findViewById(R.id.btnContact)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // Request code 1 sends the picked contact to txtOtherAccount in onActivityResult.
                startActivityForResult(i, 1);
            }
        });

        InputFilter[] filterArray2 = new InputFilter[1];
        filterArray2[0] = new InputFilter.LengthFilter(11);
        txtConformOtherAccount.setFilters(filterArray2);
        txtConformOtherAccount.setInputType(InputType.TYPE_CLASS_NUMBER);

        ((Button) v.findViewById(R.id.btnContact2)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // Request code 2 sends the picked contact to the confirmation field.
                // onActivityResult handles any code other than 1 this way.
                startActivityForResult(i, 2);

            }
        });

        btnsubmit = v.findViewById(R.id.btnSubmit_MCBMobileUser);
        btnsubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every check runs and only clears the flag, so all invalid fields show their
                // errors together instead of stopping at the first.
                boolean flag = true;
                if (!Util.
                        isValidAmount(txtAmount.getText().toString())) {
                    txtAmount.setError("Please provide a valid Amount");
                    flag = false;
                }


                if (!Util.
                        isValidoNumber(txtOtherAccount.getText().toString())) {
                    txtOtherAccount.setError("Please provide a valid Mobile number");
                    flag = false;
                }

                if (!Util.
                        isValidoNumber(txtConformOtherAccount.getText().toString())) {
                    txtConformOtherAccount.setError("Please provide a valid Mobile number");
                    flag = false;
                }

                // Runs even when both numbers already failed validation. Because setError replaces
                // the earlier message, a mismatch shows this text on the confirmation field.
                if(!txtConformOtherAccount.getText().toString().equals(txtOtherAccount.getText().toString()))
                {
                    txtConformOtherAccount.setError("Please provide a valid Mobile Number.");
                    flag = false;
                }

                if (flag)
                    MCBMobileUserFragment.this.submitTransaction();

            }
        });
        btnback = v.findViewById(R.id.btnBack_MCBMobileUser);
        btnback.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // Returns to whatever screen was below this one on the back stack without sending
                // anything.
                MCBMobileUserFragment.this.getFragmentManager().popBackStack();

            }
        });
        return v;
    }


    private void submitTransaction() {
        oNumber = txtOtherAccount.getText().toString();

        Utilities.hideKeyboard(this.getActivity());
        // Only the mobile number goes into this request. The amount is read again from the field
        // when the response arrives.
        List<NameValuePair> params = new RequestParameters().getMCBMobileUserAccessbileAccount(oNumber);
        HTTP_ client = new HTTP_(params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                // The dialog is stored in a field so onFinish can dismiss it after either success or
                // failure.
                pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
                if (pd != null && !pd.isShowing())
                    pd.show();
                super.onStart();
            }

            @Override
            public void onFinish() {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The response can arrive after the fragment has been removed. Without this guard,
                // getFragmentManager and the text fields would be used on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    AgAppResponse res;
                    String code;
                    // Any exception while parsing, including a body with no response object, is
                    // shown as the same "not available" screen as a non-200 status.
                    try {
                        res = gson.fromJson(content, AgAppResponse.class);
                        code = res.getResponse().getCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Response_Error__Fragment errorFragment = new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "");
                        // commitAllowingStateLoss lets the swap go ahead even if the activity has
                        // already saved its state, where a plain commit would throw
                        // IllegalStateException.
                        MCBMobileUserFragment.this.getFragmentManager().beginTransaction().replace(R.id.transferTab, errorFragment, "").addToBackStack("").commitAllowingStateLoss();
                        return;
                    }
                    // "0000" is the only code that leads to the confirmation screen. Any other
                    // code shows the server's own description.
                    if (code.equals("0000")) {
                        String strAmount = txtAmount.getText().toString();
                        // A whole-number amount gets ".00" for formatting; for example, "1500" is
                        // formatted as "1500.00". An amount with decimals is formatted as typed.
                        String strFormattedAmount = Utilities.convertToMajorMinorCurrency(strAmount.contains(".") ? strAmount : strAmount + ".00");
                        // For input "1500" with oNumber "03001234567", the text reads "Confirm:
                        // Payment to Mobile Number 03001234567" and then "Amount : Rs " followed
                        // by whatever convertToMajorMinorCurrency returns for "1500.00".
                        String strDetail = "Confirm: Payment to Mobile Number " + oNumber + "\nAmount : " + "Rs" + " " + strFormattedAmount;

                        // Receives the raw typed amount, not the formatted one, along with the
                        // number and the "MCBMOBILEUSER" label.
                        Fragment reviewfragment = SecondScreen_mcbmobileAndUserFragment.newInstance("MCB Mobile User", strDetail, "MCBMOBILEUSER", strAmount, oNumber, "", "");
                        // Unlike the error screens, which use an empty back-stack name, this entry
                        // is named "form1".
                        MCBMobileUserFragment.this.getFragmentManager().beginTransaction().replace(R.id.transferTab, reviewfragment, "").addToBackStack("form1").commitAllowingStateLoss();

                    } else {
                        Response_Error__Fragment errorFragment = new Response_Error__Fragment("Unsuccessful", res.getResponse().getDescription(), "");
                        MCBMobileUserFragment.this.getFragmentManager().beginTransaction().replace(R.id.transferTab, errorFragment, "").addToBackStack("").commitAllowingStateLoss();
                    }
                } else {
                    Response_Error__Fragment errorFragment = new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "");
                    MCBMobileUserFragment.this.getFragmentManager().beginTransaction().replace(R.id.transferTab, errorFragment, "").addToBackStack("").commitAllowingStateLoss();
                }
                // The early return for a detached fragment skips this super call. Every other path
                // reaches it after the screen swap.
                super.onSuccess(statusCode, content);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) {
                    return;
                }
                Util.getHttpCodeMessage(statusCode);
                // The error text is fixed whatever the status code, so a timeout and a server
                // error look the same to the user.
                Response_Error__Fragment errorFragment = new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", "");
                MCBMobileUserFragment.this.getFragmentManager().beginTransaction().replace(R.id.transferTab, errorFragment, "").addToBackStack("").commitAllowingStateLoss();

                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }

        });
        // The parameters and handler are handed to HTTP_ first. init is called last, so the
        // callbacks are already attached when it runs.
        client.init();

    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Picked contact numbers are normalised from +92 / 0092 / 92 to a local leading 0
        if (reqCode == 1) {
            Uri contactData;
            // A cancelled pick leaves the field as it was, and data is read only for RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
               contactData= data.getData();
                Cursor cursor =  getActivity().getContentResolver().query(contactData, null, null, null, null);
                // Reads the first row of the picked phone entry, where Phone.DATA1 holds the
                // number as stored in contacts.
                cursor.moveToFirst();

                String number = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DATA1));
                cursor.close();
                // Spaces and dashes are stripped before the prefix checks, so "+92 300-1234567"
                // becomes "+923001234567" and then "03001234567".
                number = number.replace(" ", "").trim();
                number = number.replace("-", "");
                if (number.startsWith("+92")) {
                    number = number.replaceFirst("\\+92", "0");
                }
                if (number.startsWith("0092")) {
                    number = number.replaceFirst("0092", "0");
                }
                // Each check runs on the result of the one before. For example, "00923001234567"
                // becomes "03001234567" at the "0092" step and no longer starts with "92".
                if (number.startsWith("92")) {
                    number = number.replaceFirst("92", "0");
                }

                // Fills only the first number field, and the user can still edit it. It is checked
                // again when Submit is pressed.
                txtOtherAccount.setText(number);

            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Reached for any request code other than 1 with RESULT_OK. Code 2, from the second
            // contact button, is the only other code this fragment issues.
            Uri contactData = data.getData();
            Cursor cursor =  getActivity().getContentResolver().query(contactData, null, null, null, null);
            cursor.moveToFirst();

            String number = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DATA1));
            cursor.close();
            // Uses the same cleanup and prefix order as the first branch, so both fields get
            // identical normalised text from the same contact and pass the equality check on
            // submit.
            number = number.replace(" ", "").trim();
            number = number.replace("-", "");
            if (number.startsWith("+92")) {
                number = number.replaceFirst("\\+92", "0");
            }
            if (number.startsWith("0092")) {
                number = number.replaceFirst("0092", "0");
            }
            if (number.startsWith("92")) {
                number = number.replaceFirst("92", "0");
            }

            // Fills the confirmation field, which must equal txtOtherAccount before
            // submitTransaction is called.
            txtConformOtherAccount.setText(number);

        }
    }
}
