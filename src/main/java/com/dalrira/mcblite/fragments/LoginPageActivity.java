/*
 * Drives the app's login screen: a host activity sets up crash handling, the Play Services
 * security provider and the app version, then adds a fragment that holds the login form. Tapping
 * Login checks the mobile number and PIN, asks for phone-state and call permissions through
 * Dexter, and only then sends the login request through HTTP_. A "0000" response code stores
 * session data in static fields of this class, Session, SubMenuActivity and
 * PayUtilityBillsFragment, and then opens either the OTP screen or the main menu. Any other
 * outcome replaces the form with a Response_Error__Fragment. Later screens read the static fields
 * set here, so these assignments must happen before each startActivity call.
 */
package com.dalrira.mcblite.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellanex.agmiddleware.dto.response.AgAppResponse;
import com.sellanex.agmiddleware.dto.response.Providers;
import com.dto.DonationCompay;
import com.dto.SimProvider;
import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Session;
import com.dalrira.Utilities.Telephony;
import com.dalrira.Utilities.TimeCalculation;
import com.dalrira.Utilities.Utilities;
import com.dalrira.entities.Users;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.CrashHandling.UnknownExceptionHandler;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.payments.fragments.PayUtilityBillsFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.providers.BankProvider;
import com.providers.CarrierProvider;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds login results in static fields so other screens can read them after this activity has
 * finished.
 */
public class LoginPageActivity extends Activity {
    public static BankProvider[] bank=new BankProvider[50];
    public static DonationCompay[] d_companies=new DonationCompay[10];
    public static CarrierProvider[] companies=new CarrierProvider[5];
    public static SimProvider[] s_companies=new SimProvider[6];
    public static String []choices={"MOBILINK", "UFONE", "TELENOR", "ZONG", "WARID"};
    /**
     * userName is taken from the login response's detail message, iban only when the response
     * carries it, and loginPin from the PIN field on each Login tap.
     */
    public static String userName, iban, loginPin;
    /**
     * Filled from the login response on the non-OTP path and also stored in Session.providersMap
     * under fixed keys.
     */
    public static List<Providers> banks, telcosPrepaid, telcosPostpaid, utilityCompanies, governmentPayments;
    /**
     * Sent with every login request; stays at its earlier value (null at first) if the package
     * lookup in onCreate fails.
     */
    static String applicationVersion;
    static String response;
    static Users user;
    /**
     * Set in onCreate; the fragment works through getActivity() instead.
     */
    Activity context;
    /**
     * Installs or updates the platform security provider through Google Play Services, so later
     * network calls run with current TLS support. The install uses this activity, while
     * callingActivity is only used to build the repair dialog. A missing Play Services is logged
     * and login goes on.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    /**
     * The order matters: the crash handler is set first so it covers the rest of setup, the layout
     * must be inflated before a fragment can be added to R.id.container, and the version is read
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes the handler for uncaught exceptions on any thread that has no handler of its
        // own, not only the UI thread.
        Thread.setDefaultUncaughtExceptionHandler(new UnknownExceptionHandler(this));
        setContentView(R.layout.activity_login_page);
        updateAndroidSecurityProvider(this);
        // Constructed only for its side effects; the instance is not kept.
        new PersistanceMemory(this);
        // After a rotation or recreation the FragmentManager restores the fragment by itself, so
        // adding it again here would stack a second login form.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        context=this;

        getActionBar().hide();

        try {
            // versionName from the manifest, later passed to getLogin with the mobile number and
            // PIN.
            applicationVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_page, menu);
        return true;
    }

    /**
     * The settings item is consumed by returning true, but it does nothing; any other item goes to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Holds the login form, runs the permission check, sends the request and handles its result by
     * starting the next activity or replacing itself with an error fragment.
     */
    public static class PlaceholderFragment extends Fragment {
        ProgressDialog pd, progress;
        Button Login;
        /**
         * Static, so every instance of the fragment shares these two fields, and they point to the
         * views of the most recently created one.
         */
        static EditText mobileNumber, PIN;
        Context context;
        private List<TransactionModel> transactionsModels;
        /**
         * Kept from onCreateView because every error path uses its id as the target of fragment
         * replace().
         */
        ViewGroup container;
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            this.container = container;
            View rootView = inflater.inflate(R.layout.fragment_login_page, container, false);
            Login=rootView.findViewById(R.id.button1LoginBtn);
            mobileNumber=rootView.findViewById(R.id.txtMobileNo);
            PIN=rootView.findViewById(R.id.txtPinNo);
            Login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loginPin is stored before validation, so it keeps whatever was typed even
                    // when the check fails.
                    loginPin = PIN.getText().toString();
                    boolean isNumberValid = Util.isValidMSISDN(mobileNumber.getText().toString());
                    boolean isPasswordvalid = Util.isValidLoginPassword(loginPin);
                    // Both checks run on their own so that both fields can show an error at once;
                    // for example, a bad number and a bad PIN set errors on both fields and valid
                    // ends at 0.
                    int valid=1;//1=valid 0=not
                    if(!isNumberValid){
                        valid=0;
                        mobileNumber.setError("Please provide a valid Mobile Number / User Name and PIN combination.");
                    }if(!isPasswordvalid){
                        valid=0;
                        PIN.setError("Please provide a valid Mobile Number / User Name and PIN combination.");
                    }
                    // Login is not sent straight away; it goes through the permission check, which
                    // decides whether loginAgent runs.
                    if(valid==1){

                            requestPermissions();
                    }
                }
            });
            TextView tvAboutUs = rootView.findViewById(R.id.textView9AboutUs);
            tvAboutUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.payments-portal.example/terms/"));
                    startActivity(intent);
                }
            });

            TextView tvAtmLocater = rootView.findViewById(R.id.textView10AtmLocator);
            tvAtmLocater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.payments-portal.example/atmlocator/mobile/"));
                    startActivity(intent);
                }
            });

            return rootView;
        }

        /**
         * Requests READ_PHONE_STATE and CALL_PHONE together. Login only goes on when
         * READ_PHONE_STATE is granted, and CALL_PHONE is optional. onSameThread delivers the
         * listener callbacks on the calling thread, here the UI thread of the click.
         */
        private void requestPermissions() {
            Dexter.withActivity(getActivity())
                    .withPermissions(
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE

                    ).withListener(new MultiplePermissionsListener() {
                // Traced by case: both granted gives two grants, no denials, and one loginAgent
                // call. If only CALL_PHONE is denied, the single denial is not READ_PHONE_STATE
                // and is also the last one, so loginAgent runs once. If READ_PHONE_STATE is
                // denied, alone or together with CALL_PHONE in either order, the loop reaches it
                // and shows the settings dialog, and login is never sent.
                @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // check if all permissions are granted
                    if (report.getGrantedPermissionResponses().size()==2) {//important
                        loginAgent();
                    }
                    // check for denial of any permission
                    if (report.getDeniedPermissionResponses().size()>0) {
                        List<PermissionDeniedResponse> deniedPermissions = report.getDeniedPermissionResponses();
                        for(int i=0;i<report.getDeniedPermissionResponses().size();i++) {
                            PermissionDeniedResponse response=deniedPermissions.get(i);
                            Log.d("deniedPermissions",response.getPermissionName());
                            // Login goes on only after the last denial has been checked and found
                            // not to be READ_PHONE_STATE, so a later READ_PHONE_STATE entry can
                            // still stop it.
                            if (!response.getPermissionName().equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) && (i == report.getDeniedPermissionResponses().size()-1)) {
                                loginAgent();//important
                            }
                            // The break ends the loop, so the settings dialog is shown once even
                            // when both permissions are denied.
                            if(response.getPermissionName().equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                                showSettingsDialog();
                                break;
                            }
                        }
                    }
                }

                // Continuing the token lets the system permission prompt appear again without
                // showing any explanation first.
                @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {token.continuePermissionRequest();}
            }).withErrorListener(new PermissionRequestErrorListener() {
                @Override
                public void onError(DexterError error) {
                    Log.d("deniedPermissions","Error");
                }
            }).onSameThread().check();
        }

        /**
         * Shown when the phone-state permission is denied; Cancel only closes the dialog, so the
         * user stays on the form and can tap Login again.
         */
        private void showSettingsDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Need Permissions");
            builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
            builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    openSettings();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

        // navigating user to app settings
        private void openSettings() {
            // Opens the system detail screen for this app's package, where permissions can be
            // granted by hand.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            // Request code 101 is not handled in the shown code, so coming back from settings does
            // not retry login by itself.
            startActivityForResult(intent, 101);
        }

        /**
         * Records the user in Session, then sends the login request with the number, PIN and app
         * version. The result decides the next screen: the OTP activity, the main menu or an error
         * fragment.
         */
        void loginAgent(){
            // Tells SubMenuActivity that the next OTP step belongs to login authentication.
            SubMenuActivity.otpField="loginAuth";
            String mobileNo=mobileNumber.getText().toString();
            String pin=PIN.getText().toString();
            // The PIN is read into pin before this reset, so the request still carries the value
            // the user typed.
            Utilities.resetField(PIN);
            Utilities.hideKeyboard(getActivity());
            // Session.context must be set before Telephony.getdID below, which is handed
            // Session.context.
            Session.context = getActivity();
            user = new Users();
            user.setID(0);
            user.setmNumber(mobileNumber.getText().toString());
            // Takes the "key" value saved in preferences on this device.
            user.setSEC_KEY(PersistanceMemory.getSavedPreferences("key"));
            user.setdID(Telephony.getdID(Session.context));
            // The user is registered in Session before the response arrives, so it is set even
            // when login later fails.
            Session.registeredUser = user;

            RequestParameters rp = new RequestParameters();
            // applicationVersion may be null when the version lookup in onCreate failed.
            List<NameValuePair> param = rp.getLogin(mobileNo, pin, applicationVersion);
            HTTP_ http = new HTTP_(param, new AsyncHttpResponseHandler() {
                @Override
                public void onProgress(int bytesWritten, int totalSize) {

                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onStart() {
                    // pd is a field so that onFinish dismisses the same dialog created here; the
                    // isShowing check avoids showing it twice.
                    pd = Utilities.getProgressDialog(getActivity(), "Please wait!",
                            "Processing ok your request...", 0);
                    if (pd != null && !pd.isShowing()) {
                        pd.show();
                    }
                    Login.setEnabled(true);
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure, so the progress dialog is dismissed on
                    // every outcome.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statuscode, String response){
                    // When the fragment is no longer attached, getActivity() and
                    // getFragmentManager() cannot be used, so the response is dropped and
                    // super.onSuccess is not called.
                    if (!isAdded()) {
                        return;
                    }
                    // Only HTTP 200 is parsed; any other status code shows the generic unavailable
                    // error.
                    if (statuscode == 200) {
                        Gson gson = new Gson();
                        AgAppResponse agAppResponse;
                        String responseCode;
                        // A body that is not JSON, is empty or lacks the response object shows
                        // the unavailable error.
                        try {
                            agAppResponse = gson.fromJson(response, AgAppResponse.class);
                            responseCode = agAppResponse.getResponse().getCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Response_Error__Fragment takes a title, a message and a third
                            // argument; the error screen replaces the login form, and
                            // addToBackStack lets Back return to it.
                            Response_Error__Fragment fragment=
                                    new Response_Error__Fragment(
                                            "Failed!",
                                            "Sorry we are currently not available\n"+"Please try later.",
                                            "");
                            // commitAllowingStateLoss lets the replace go through even after the
                            // activity has saved its state, where commit() would throw
                            // IllegalStateException.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(container.getId(), fragment, "").addToBackStack("");
                            transaction.commitAllowingStateLoss();
                            return;
                        }
                        // "0000" is the only code treated as success; any other code shows the
                        // server's description in an "Unsuccessful" error.
                        if(responseCode.equals("0000")){
                            try {
                                // The same body is parsed again as a plain JSONObject to read
                                // nameValuePair, which the Gson model does not expose here.
                                JSONObject json = new JSONObject(response);
                                if(json.has("nameValuePair")) {
                                    // tokenNo, checkOTPOnLogin and ANSEnable are read with
                                    // getString, which throws JSONException if a key is absent;
                                    // that skips the rest of this branch and goes to the catch
                                    // below.
                                    PersistanceMemory.savePreferences("tokenNo", json.getJSONObject("nameValuePair").getString("tokenNo"));
                                    String checkOTPOnLogin = json.getJSONObject("nameValuePair").getString("checkOTPOnLogin");
                                    PayUtilityBillsFragment.ANSEnable = json.getJSONObject("nameValuePair").getString("ANSEnable");
                                    // LITE, HRA and IBAN are optional, and when absent their
                                    // static fields keep whatever value they already held.
                                    if(json.getJSONObject("nameValuePair").has("LITE")){
                                        SubMenuActivity.LiteAccount = json.getJSONObject("nameValuePair").getString("LITE");
                                    }
                                    if(json.getJSONObject("nameValuePair").has("HRA")){
                                        SubMenuActivity.HRAAccount = json.getJSONObject("nameValuePair").getString("HRA");
                                    }
                                    if(json.getJSONObject("nameValuePair").has("IBAN")){
                                        LoginPageActivity.iban = json.getJSONObject("nameValuePair").getString("IBAN");
                                    }
                                    // The OTP path needs startIndex, endIndex and senderNum.
                                    if (checkOTPOnLogin.equalsIgnoreCase("true") ) {
                                        // Only this path saves startIndex, endIndex and senderNum,
                                        // and it loads no provider lists, so the OTP screen starts
                                        // without them.
                                        SubMenuActivity.startIndex = json.getJSONObject("nameValuePair").getString("startIndex");
                                        SubMenuActivity.endIndex = json.getJSONObject("nameValuePair").getString("endIndex");
                                        SubMenuActivity.senderNum = json.getJSONObject("nameValuePair").getString("senderNum");
                                        userName = agAppResponse.getResponse().getDetailMessage();
                                        // finish() removes the login activity, so Back from
                                        // LoginAuth does not return to this form.
                                        startActivity(new Intent(getActivity(), LoginAuth.class));
                                        getActivity().finish();

                                    } else {
                                        // Non-OTP success: provider lists are copied into the
                                        // static fields and into Session.providersMap before the
                                        // menu starts.
                                        userName=agAppResponse.getResponse().getDetailMessage();
                                        banks = agAppResponse.getBanks();
                                        telcosPostpaid = agAppResponse.getTelcosPostpaid();
                                        telcosPrepaid = agAppResponse.getTelcosPrepaid();
                                        utilityCompanies = agAppResponse.getUtilitiesCompany();
                                        governmentPayments = agAppResponse.getGovernmentPayements();
                                        List<Providers> donationCompanies = agAppResponse.getDonationCompanies();

                                        // Six fixed keys; each value is whatever the response gave
                                        // and can be null if that list was absent.
                                        Session.providersMap.put("BANKS", banks);
                                        Session.providersMap.put("UTILITIES", utilityCompanies);
                                        Session.providersMap.put("TELCO_PREPAID_COMPANIES", telcosPrepaid);
                                        Session.providersMap.put("TELCO_POSTPAID_COMPANIES",telcosPostpaid);
                                        Session.providersMap.put("DONATION_COMPANIES", donationCompanies);
                                        Session.providersMap.put("GOVT_PAYMENTS", governmentPayments);

                                        // Both marks are set to the same moment at login.
                                        TimeCalculation.timeStart = new Date();
                                        TimeCalculation.timeEnd = new Date();

                                        Intent intent = new Intent(getActivity(), SubMenuActivity.class);
                                        startActivity(intent);
                                        // The login activity is finished, so Back from the menu
                                        // does not lead back to the login form.
                                        getActivity().finish();

                                    }
                                }else {
                                    // Without nameValuePair no token is saved and no OTP is asked
                                    // for; the provider lists load exactly as on the non-OTP path.
                                    userName=agAppResponse.getResponse().getDetailMessage();
                                    banks = agAppResponse.getBanks();
                                    telcosPostpaid = agAppResponse.getTelcosPostpaid();
                                    telcosPrepaid = agAppResponse.getTelcosPrepaid();
                                    utilityCompanies = agAppResponse.getUtilitiesCompany();
                                    governmentPayments = agAppResponse.getGovernmentPayements();
                                    List<Providers> donationCompanies = agAppResponse.getDonationCompanies();

                                    Session.providersMap.put("BANKS", banks);
                                    Session.providersMap.put("UTILITIES", utilityCompanies);
                                    Session.providersMap.put("TELCO_PREPAID_COMPANIES", telcosPrepaid);
                                    Session.providersMap.put("TELCO_POSTPAID_COMPANIES",telcosPostpaid);
                                    Session.providersMap.put("DONATION_COMPANIES", donationCompanies);
                                    Session.providersMap.put("GOVT_PAYMENTS", governmentPayments);

                                    TimeCalculation.timeStart = new Date();
                                    TimeCalculation.timeEnd = new Date();

                                    Intent intent = new Intent(getActivity(), SubMenuActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();

                                }
                            } catch (JSONException e) {
                                // A JSONException is only printed: no error fragment is shown and
                                // the form stays as it is.
                                e.printStackTrace();
                            }

                        } else {
                            // The message is the description sent by the server with its
                            // non-"0000" code.
                            Response_Error__Fragment fragment=
                                    new Response_Error__Fragment(
                                            "Unsuccessful",
                                            agAppResponse.getResponse().getDescription(),
                                            null);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(container.getId(), fragment, "").addToBackStack("");
                            transaction.commitAllowingStateLoss();

                        }

                    }
                    else{

                        // Non-200 status: the same generic message as an unparseable body.
                        Response_Error__Fragment fragment=
                                new Response_Error__Fragment(
                                        "Failed!",
                                        "Sorry we are currently not available\n"+"Please try later.",
                                        "");
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(container.getId(), fragment, "").addToBackStack("");
                        transaction.commitAllowingStateLoss();
                    }

                    // Reached after all handled cases except the early returns for a detached
                    // fragment or an unparseable body.
                    super.onSuccess(statuscode, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    // Same detach guard as onSuccess; the error fragment needs
                    // getFragmentManager() and the container id.
                    if (!isAdded()) {
                        return;
                    }
                    // The status code is turned into readable text for the log only; the user sees
                    // a fixed message.
                    Log.e("LOGIN", Util.getHttpCodeMessage(statusCode));
                    Response_Error__Fragment fragment=
                            new Response_Error__Fragment(
                                    "Failed!",
                                    "Host not responding.\n"+"please try later",
                                    "");
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(container.getId(), fragment, "").addToBackStack("");
                    transaction.commitAllowingStateLoss();

                    // Runs after the error fragment has been committed.
                    super.onFailure(statusCode, headers, responseBody, error);
                }



                @Override
                public void onRetry() {
                    super.onRetry();
                }

            });
            // init is called only after the handler is fully built and the user is registered in
            // Session.
            http.init();
        }


    }

}
