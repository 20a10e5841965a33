/*
 * Registers a mobile number with a server and stores the key the server returns. The activity
 * installs a crash handler, refreshes the security provider and hosts PlaceholderFragment. That
 * fragment's Register button checks the number, asks for phone-state and call permissions through
 * Dexter, and then, in registerAgent, generates a key pair and sends the number together with the
 * public key. A reply whose first field is "00" has its encrypted key decrypted with the private
 * key and saved under "key", and the success screen then replaces the form. Any other reply, a
 * non-200 status or a network failure shows Response_Error__Fragment in the same container.
 */
package com.dalrira.mcblite.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Session;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.CrashHandling.UnknownExceptionHandler;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.transaction.model.Util;
import com.dalrira.security.SecureUtility;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;

public class RegistrationPageActivity extends Activity {

    SharedPreferences myPrefs;

    static JSONObject jsonObj;
    static JSONArray responseArray;
    static String response,encryptedKey;

    static XmlPullParser xmlPullParser;

    /**
     * Asks Google Play services to install or update the device's security provider, so that HTTPS
     * connections made later go through it; if the services are missing entirely, only a log line
     * is written and the activity carries on with the existing provider.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Show dialog to allow users to install, update, or otherwise enable Google Play services.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so exceptions thrown by the rest of onCreate and afterwards reach
        // UnknownExceptionHandler; the default handler is process-wide, so it covers every thread
        // without its own handler.
        Thread.setDefaultUncaughtExceptionHandler(new UnknownExceptionHandler(this));
        // The instance is not kept, so this call exists for the constructor's effect, made before
        // registerAgent calls the static PersistanceMemory.savePreferences.
        new PersistanceMemory(this);
        setContentView(R.layout.activity_registration_page);

        // Updating Google Play Providers
        updateAndroidSecurityProvider(this);

        // Only on first creation: after a configuration change the FragmentManager restores the
        // fragment already present, and adding another would stack a second form over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commitAllowingStateLoss();
        }

        // Static fields outlive this activity instance, so these two are cleared on each creation;
        // response and encryptedKey are not cleared here but are overwritten by each successful
        // parse.
        jsonObj = null;
        responseArray = null;

        getActionBar().hide();
        xmlPullParser = Xml.newPullParser();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_registration_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        EditText mobileNumber;
        Button RegButton;
        Button BkButton;
        ViewGroup container;
        Activity context;
        ProgressDialog pd,progress;
        String abc;

        private String encodedBytes = null;

        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // Kept so the response handler, which runs long after onCreateView, can replace this
            // fragment through container.getId().
            this.container = container;
            View rootView = inflater.inflate(R.layout.fragment_registration_page, container, false);
            mobileNumber = rootView.findViewById(R.id.txtRegMobileNo);


            //region Click Action Functions on Button
            RegButton = rootView.findViewById(R.id.btnRegLogin);
            RegButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Button Click Mechanism
                    boolean flag = false;
                    // Disabled at once so repeated taps cannot start several permission checks or
                    // requests; an invalid number, a denied permission, a Dexter error and the
                    // start of the request each turn it back on.
                    RegButton.setEnabled(false);
                    Utilities.hideKeyboard(getActivity());

                    // Util.isValidMSISDN alone decides; on a rejected number the field shows an
                    // error and no permission request is made.
                    if ((Util.isValidMSISDN(mobileNumber.getText().toString()))) {
                        flag = true;
                    } else {
                        RegButton.setEnabled(true);
                        mobileNumber.setError("Please provide a valid Mobile Number.");
                    }

                    if (flag) {
                        requestPermissions();
                    }
                }
            });

            BkButton = rootView.findViewById(R.id.btnRegClear);
            BkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mobileNumber.setText("");
                }
            });
            return rootView;
        }

        /**
         * Asks for both permissions in one request; onSameThread makes Dexter deliver the
         * callbacks on the calling thread, here the main thread, so they can touch RegButton
         * directly.
         */
        private void requestPermissions() {
            Dexter.withActivity(getActivity()).withPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE).withListener(new
                                                                                                               MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // check if all permissions are granted
                    if (report.getGrantedPermissionResponses().size() == 2) {
                        registerAgent();
                    }

                    // check for denial of any permission
                    if (report.getDeniedPermissionResponses().size() > 0) {
                        RegButton.setEnabled(true);
                        List<PermissionDeniedResponse> deniedPermissionResponses = report.getDeniedPermissionResponses();
                        for (int i = 0; i < report.getDeniedPermissionResponses().size(); i++) {
                            PermissionDeniedResponse permissionSetting = deniedPermissionResponses.get(i);
                            Log.d("deniedPermissions", permissionSetting.getPermissionName());
                            if (!permissionSetting.getPermissionName().equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                                if (i == report.getDeniedPermissionResponses().size() - 1) {
                                    registerAgent();
                                }
                            } else {
                                if (permissionSetting.getPermissionName().equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                                    // phone state permission is denied, navigate user to app settings
                                    showSettingsDialog();
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continues without showing a custom explanation, so the system permission
                    // prompt appears again.
                    token.continuePermissionRequest();
                }
            }).withErrorListener(new PermissionRequestErrorListener() {
                @Override
                public void onError(DexterError error) {
                    Log.d("deniedPermissions", "Error");
                    // A Dexter error only logs and re-enables the button; no message is shown.
                    RegButton.setEnabled(true);
                }
            }).onSameThread().check();
        }

        /**
         * Showing Alert Dialog with Settings option
         * Navigates user to app settings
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
            // The "package" URI built from this app's package name makes the settings screen open
            // on this app's detail page.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 101);
        }

        /**
         * The key pair is final so the response handler below can decrypt with its private key;
         * the private key is kept only by that handler, so only a reply to this same request can
         * be decrypted.
         */
        void registerAgent() {
            final AsymmetricCipherKeyPair keyPair = SecureUtility.generateKeyPair();
            String input = mobileNumber.getText().toString();

            // Session.context is shared static state, and it is set to the current activity before
            // the request is built.
            Session.context = getActivity();

            RequestParameters reqObj = new RequestParameters();
            // The request carries the entered number and the public key encoded as Base64; the
            // server's reply is expected to hold a key encrypted for it.
            List<NameValuePair> nameValueParams = reqObj.getRegistration(input, SecureUtility.getB64PublicKey(keyPair.getPublic()));

            Log.e("Response Received >> ", String.valueOf(nameValueParams));

            // The handler receives the library's lifecycle callbacks (onStart, then onSuccess or
            // onFailure, then onFinish); conn.init() below is called only after it is wired.
            HTTP_ conn = new HTTP_(nameValueParams, new AsyncHttpResponseHandler() {
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onStart() {
                    // The button is turned back on as soon as the request starts, and the progress
                    // dialog shown next is what the user sees while waiting.
                    RegButton.setEnabled(true);
                    pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
                    if (pd != null) {
                        if (!pd.isShowing()) {
                            pd.show();
                        }
                    }
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // onFinish follows both success and failure, so the progress dialog closes on
                    // every outcome.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // The reply can arrive after the fragment has been detached, when
                    // getActivity() and getFragmentManager() return null; the handler then ignores
                    // it.
                    if (!isAdded()) {
                        return;
                    }
                    if (statusCode == 200) {
                        Document doc;
                        NodeList nodeLst;

                        try {
                            // Fields are read by position among the child nodes of the first
                            // "agApp" element: node 0 is the result code and node 2 is the
                            // encrypted key, while nodes 1 and 3 are read and discarded.
                            // getChildNodes() also counts whitespace text nodes, so the elements
                            // must be adjacent for these positions to hold.
                            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(content)));
                            nodeLst = doc.getElementsByTagName("agApp").item(0).getChildNodes();
                            Node nd;
                            nd = nodeLst.item(0);
                            response=nd.getTextContent();
                            nd = nodeLst.item(1);
                            nd.getTextContent();
                            nd = nodeLst.item(2);
                            encryptedKey = nd.getTextContent();
                            nd = nodeLst.item(3);
                            nd.getTextContent();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Fragment responseFragment = new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "");
                            FragmentManager manager = getFragmentManager();
                            manager.beginTransaction()
                                    .replace(container.getId(), responseFragment, "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();
                            return;
                        }


                        // Only the exact text "00" takes the success path; every other code is
                        // shown as an error.
                        if (response.contentEquals("00")) {
                            String decryptedKey = SecureUtility.decrypt(encryptedKey.toString(), keyPair.getPrivate()).toString();
                            // The success screen replaces the form only when savePreferences
                            // reports that the key was stored.
                            if (PersistanceMemory.savePreferences("key", decryptedKey)) {
                                Fragment responseFragment = new Response_Registration_Fragment("Successful", "You have successfully registered.");
                                FragmentManager manager = getActivity().getFragmentManager();
                                // No addToBackStack here, so Back cannot return to the form; the
                                // success screen's own button finishes the activity.
                                manager.beginTransaction()
                                        .replace(R.id.container, responseFragment)
                                        .commitAllowingStateLoss();
                            }
                        } else {

                            // The text after the first "=" is shown; for example "code=Invalid
                            // number" has "=" at index 4, so substring(5) gives "Invalid number".
                            int j = 0;
                            if (response.contains("=")){
                                j = response.indexOf("=");
                                RegButton.setEnabled(true);
                                Fragment responseFragment = new Response_Error__Fragment("Unsuccessful", response.substring(j + 1), "");
                                FragmentManager manager = getFragmentManager();
                                // Error screens are added to the back stack, so
                                // Response_Error__Fragment's plain popBackStack branch returns to
                                // the form.
                                manager.beginTransaction()
                                        .replace(container.getId(), responseFragment, "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            }
                            else{
                                RegButton.setEnabled(true);
                                Fragment responseFragment = new Response_Error__Fragment("Unsuccessful", response, "");
                                FragmentManager manager = getFragmentManager();
                                manager.beginTransaction()
                                        .replace(container.getId(), responseFragment,"")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();
                            }

                        }
                    } else {
                        // Reached when onSuccess is called with a status other than 200; it shows
                        // the same generic failure screen as a parse error.
                        RegButton.setEnabled(true);
                        Fragment responseFragment = new Response_Error__Fragment("Failed!", "Sorry we are currently not avilable\nPlease try later.", "");
                        FragmentManager manager = getFragmentManager();
                        manager.beginTransaction()
                                .replace(container.getId(), responseFragment, "")
                                .addToBackStack("")
                                .commitAllowingStateLoss();

                    }

                    super.onSuccess(statusCode, content);
                }

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    // Same detached-fragment guard as in onSuccess, checked before any UI work.
                    if (!isAdded()) {
                        return;
                    }
                    super.onFailure(statusCode, error, content);
                    RegButton.setEnabled(true);

                    Log.e("errorcontent", String.valueOf(content));
                    Log.e("error", String.valueOf(error.getMessage()));

                    Fragment responseFragment = new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", "");
                    FragmentManager manager = getFragmentManager();
                    manager.beginTransaction()
                            .replace(container.getId(), responseFragment, "")
                            .addToBackStack("")
                            .commitAllowingStateLoss();
                }

                @Override
                public void onRetry() {
                    super.onRetry();
                }
            });
            conn.init();
        }
    }
}
