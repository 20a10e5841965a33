/*
 * Handles the one-time-password step of agent login. The activity installs the crash handler,
 * updates the security provider, starts SMS Retriever so a code that arrives by SMS is typed into
 * the shared static field and locked, and adds the placeholder fragment on a fresh start. The
 * fragment caps the code length using indexes from SubMenuActivity, checks the code, and posts it
 * with the app version and the PIN stored on LoginPageActivity. A reply with code "0000" saves the
 * token, publishes the provider lists, resets the time markers and opens SubMenuActivity. Any
 * other reply, or any failure, replaces the fragment with an error fragment.
 */
package com.dalrira.mcblite.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sellanex.agmiddleware.dto.response.AgAppResponse;
import com.sellanex.agmiddleware.dto.response.Providers;
import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Session;
import com.dalrira.Utilities.Utilities;
import com.dalrira.entities.Users;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.CrashHandling.UnknownExceptionHandler;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.receiver.MySMSBroadcastReceiver;
import com.dalrira.mcblite.transaction.model.TimeCalculation;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class LoginAuth extends Activity {

    Activity context;
    /**
     * Static so the SMS callback in the activity and the fragment share one field. It is assigned
     * only in onCreateView, so the fragment view must exist before a code arrives.
     */
    public static EditText txtOtp;
    /**
     * Maximum code length, set when the view is built and passed to the validity check on each
     * submit.
     */
    static int fieldLimit;
    /**
     * One receiver per activity instance. It is registered only after SMS Retriever starts and is
     * unregistered in onDestroy.
     */
    MySMSBroadcastReceiver broadcastReceiver = new MySMSBroadcastReceiver();


    /**
     * installIfNeeded blocks while the provider updates. A repairable Play services problem builds
     * Play services' error dialog, and a missing service is only logged.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first, so a crash anywhere later in setup still reaches the crash summary
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new UnknownExceptionHandler(this));
        setContentView(R.layout.activity_login_page);
        updateAndroidSecurityProvider(this);
        startSmsListener();
        new PersistanceMemory(this);
        // Only a fresh start adds the fragment. On recreation the framework restores the existing
        // one, and adding it again would stack two.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            // commitAllowingStateLoss lets the commit go through even after state was saved, at
            // the cost of possibly losing the transaction on restore.
            fragmentManager.beginTransaction().add(R.id.container, new PlaceholderFragment()).commitAllowingStateLoss();
        }
        context = this;
        getActionBar().hide();
        try {
            // The version name is sent with the code. If the lookup fails, the field keeps its
            // earlier value, which is null on a first run.
            applicationVersion =
                    getPackageManager().getPackageInfo(getPackageName(),
                            0
                    ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Listening starts only if Play services accepts the retriever request. If it does not, no
     * receiver is registered and the user types the code by hand.
     */
    private void startSmsListener() {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                MySMSBroadcastReceiver.OTPListener otplistener = new MySMSBroadcastReceiver.OTPListener() {
                    @Override
                    public void onOTPReceived(String otp) {
                        // Fills and disables the field, so a code received by SMS cannot be edited
                        // before it is submitted.
                        txtOtp.setText(otp);
                        txtOtp.setEnabled(false);
                    }

                    @Override
                    public void onOTPTimeOut() {

                    }
                };
                broadcastReceiver.injectOTPListener(otplistener);
                // Registration happens inside the success callback, so it happens after onCreate
                // returns.
                registerReceiver(broadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example after the retriever failed; the catch absorbs that.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Back does nothing here; the fragment's Back button is the route to the login page.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * A static nested fragment, so the framework can recreate it without an outer instance. It
     * reaches activity data only through static fields.
     */
    public static class PlaceholderFragment extends Fragment {


        /**
         * pd is rebuilt at the start of each request and dismissed when the request finishes.
         */
        ProgressDialog pd, progress;
        Button Back, Login;
        Context context;
        ViewGroup container;
        private List<TransactionModel> transactionsModels;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            this.container = container;
            View rootView = inflater.inflate(R.layout.fragment_login_auth, container, false);
            Login = rootView.findViewById(R.id.btnSubmitOTP);
            Back = rootView.findViewById(R.id.btnBack);
            txtOtp = rootView.findViewById(R.id.txtOTP);
            // For example, startIndex "2" and endIndex "8" give a limit of 6 characters. A null or
            // non-numeric index throws NumberFormatException and stops view creation.
            fieldLimit = (Integer.parseInt(SubMenuActivity.endIndex) - Integer.parseInt(SubMenuActivity.startIndex));
            txtOtp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fieldLimit)});
            Login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isValidTxn;
                    // A failed check only shows an inline error, and no request is sent.
                    if (Util.isValidOTP(txtOtp.getText().toString(), fieldLimit) == false) {
                        txtOtp.setError("Please provide a valid OTP reference.");
                        isValidTxn = false;
                    } else {
                        isValidTxn = true;
                    }
                    if (isValidTxn) {
                        loginAgent();


                    }

                }
            });
            Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the login page and finishes this activity, so it is not left under the
                    // login page.
                    startActivity(new Intent(getActivity(), LoginPageActivity.class));
                    getActivity().finish();
                }
            });

            return rootView;
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Clears the field and hides the keyboard before sending, so the code lives only in the
         * local string and a retry needs it typed again.
         */
        void loginAgent() {


            String otp = txtOtp.getText().toString();
            Utilities.resetField(txtOtp);
            Utilities.hideKeyboard(getActivity());
            // The version and PIN are static values read when the request is built.
            List<NameValuePair> params = new RequestParameters().verifyLoginOTP(otp, applicationVersion, LoginPageActivity.loginPin);
            new HTTP_(params, new AsyncHttpResponseHandler() {
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onStart() {

                    // A new progress dialog is made for each request, and nothing is shown if the
                    // helper returns null.
                    pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
                    if (pd != null) {
                        if (!pd.isShowing()) {
                            pd.show();
                        }
                    }
                    Login.setEnabled(true);
                    super.onStart();

                }

                @Override
                public void onFinish() {
                    if (pd != null) {
                        if (pd.isShowing()) {
                            // A new dialog is built in each onStart, so this one is dismissed.
                            pd.dismiss();
                        }
                    }
                    super.onFinish();

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // A detached fragment has no activity or fragment manager, so the reply is
                    // dropped.
                    if (!isAdded()) {
                        return;
                    }
                    // Any status other than 200 on the success path, such as 204, shows the
                    // generic unavailable error.
                    if (statusCode == 200) {
                        Log.e("Login response", statusCode + "");



                        // A body that starts with an XML declaration, such as "<?xml", takes this
                        // branch, and everything else is parsed as JSON.
                        if (content.startsWith("<?")) {
                            try {
                                // any XML reply is treated as an expired token
                                XML.toJSONObject(content);
                                    getActivity().getFragmentManager()
                                            .beginTransaction()
                                            .replace(
                                                    container.getId(),
                                                    new Response_Error__Fragment("Unsuccessful", "Transaction Token Number Has Expired.", null, "loginOtp"),
                                                    ""
                                            ).addToBackStack("").commitAllowingStateLoss();

                            } catch (JSONException e) {
                                // Malformed XML is only logged, and the current screen stays as it
                                // is.
                                Log.e("JSON exception", e.getMessage());
                                e.printStackTrace();
                            }

                        } else {
                            try {

                                // A malformed or empty body ends in a toast carrying the exception
                                // text and the unavailable error.
                                AgAppResponse agAppResponse = (new Gson().fromJson(content, AgAppResponse.class));
                                Log.e("Login response", String.valueOf(agAppResponse));


                                // Only the exact code "0000" counts as success. A null response
                                // object or code throws NullPointerException, which is caught
                                // below.
                                if (agAppResponse.getResponse().getCode().equals("0000")) {
                                    try {
                                        // The body is parsed again as raw JSON because the token
                                        // sits under nameValuePair, outside what the Gson model is
                                        // read for here. A missing key skips the save, and a JSON
                                        // error is printed while login carries on.
                                        JSONObject jsonObject = new JSONObject(content);
                                        if (jsonObject.has("nameValuePair")){
                                            PersistanceMemory.savePreferences("tokenNo", jsonObject.getJSONObject("nameValuePair").getString("tokenNo"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Each list is stored twice: statically on LoginPageActivity
                                    // and under a fixed key in Session.providersMap. Donation
                                    // companies go only into the map.
                                    LoginPageActivity.banks = agAppResponse.getBanks();

                                    LoginPageActivity.telcosPostpaid = agAppResponse.getTelcosPostpaid();
                                    LoginPageActivity.telcosPrepaid = agAppResponse.getTelcosPrepaid();
                                    LoginPageActivity.utilityCompanies = agAppResponse.getUtilitiesCompany();
                                    List<Providers> donationCompanies = agAppResponse.getDonationCompanies();


                                    LoginPageActivity.governmentPayments = agAppResponse.getGovernmentPayements();
                                    Session.providersMap.put("BANKS", LoginPageActivity.banks);
                                    Session.providersMap.put("UTILITIES", LoginPageActivity.utilityCompanies);
                                    Session.providersMap.put("TELCO_PREPAID_COMPANIES", LoginPageActivity.telcosPrepaid);
                                    Session.providersMap.put("TELCO_POSTPAID_COMPANIES", LoginPageActivity.telcosPostpaid);
                                    Session.providersMap.put("DONATION_COMPANIES", donationCompanies);
                                    Session.providersMap.put("GOVT_PAYMENTS", LoginPageActivity.governmentPayments);
                                    // Both markers get the same instant, so the time between them
                                    // is zero at login.
                                    TimeCalculation.timeStart = new Date();
                                    TimeCalculation.timeEnd = new Date();
                                    // start activity
                                    startActivity(new Intent(getActivity(), SubMenuActivity.class));
                                    // Finishing removes the OTP screen, so back from the menu does
                                    // not return to it.
                                    getActivity().finish();


                                } else {
                                    // The server's description becomes the text of the error
                                    // screen.
                                    getActivity().getFragmentManager()
                                            .beginTransaction()
                                            .replace(
                                                    container.getId(),
                                                    new Response_Error__Fragment("Unsuccessful", agAppResponse.getResponse().getDescription(), null, "loginOtp"),
                                                    ""
                                            ).addToBackStack("").commitAllowingStateLoss();


                                }
                            } catch (IllegalStateException | JsonSyntaxException | NullPointerException ex) {
                                // The toast shows the raw exception text, such as a
                                // JsonSyntaxException message, before the generic error screen
                                // replaces the fragment.
                                Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(
                                                container.getId(),
                                                new Response_Error__Fragment("Failed!", "Sorry we are currently not available\nPlease try later.", "", "loginOtp"),
                                                ""
                                        ).addToBackStack("").commitAllowingStateLoss();
                                // Returning here skips super.onSuccess for this path only.
                                return;
                            }


                        }


                    } else {
                        getFragmentManager()
                                .beginTransaction()
                                .replace(
                                        container.getId(),
                                        new Response_Error__Fragment("Failed!", "Sorry we are currently not available\nPlease try later.", "", "loginOtp"),
                                        ""
                                ).addToBackStack("").commitAllowingStateLoss();
                    }
                    super.onSuccess(statusCode, content);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Same detach guard as onSuccess, since the fragment manager would be missing.
                    if (!isAdded()) {
                        return;
                    }
                    // Logs a readable form of the status code, while the user sees only the
                    // generic host error.
                    Log.e("Loginresponse", Util.getHttpCodeMessage(statusCode));
                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    container.getId(),
                                    new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", "", "loginOtp"),
                                    ""
                            ).addToBackStack("").commitAllowingStateLoss();
                    super.onFailure(statusCode, headers, responseBody, error);
                }

                @Override
                public void onRetry() {
                    super.onRetry();

                }
            }).init();
        }

    }

    /**
     * Static because the activity writes it and the static fragment reads it when building the
     * request.
     */
    static String applicationVersion;
    static Users user;
}
