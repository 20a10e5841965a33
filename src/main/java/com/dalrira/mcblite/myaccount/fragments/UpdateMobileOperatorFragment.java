/*
 * Changes the mobile operator recorded for the user: the form takes a PIN and two spinner choices,
 * company and connection type, and the first entry of each spinner is a placeholder. The submit
 * listener checks the PIN with Util.isValidLoginPassword and rejects either placeholder with a
 * toast. It then sets selectedType to "prepaid" or "postpaid" and calls submitTransaction, which
 * reads the company label and sends all three values through RequestParameters.getUpdateOperator
 * and HTTP_. The async handler shows a progress dialog kept in pd and picks a result screen: an
 * XML body leads to a token-expired error, while a JSON body is branched on its response code, and
 * some codes also save a tokenNo to PersistanceMemory. Results replace either the saved
 * container's view or R.id.myAccountTab, and each goes on the back stack.
 */
package com.dalrira.mcblite.myaccount.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sellanex.agmiddleware.dto.response.AgAppResponse;
import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.Response_Error__Fragment;
import com.dalrira.mcblite.fragments.Response_Success_Fragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Node;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UpdateMobileOperatorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UpdateMobileOperatorFragment extends Fragment implements Serializable {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Model passed in through newInstance and read back from the arguments in onCreate.
     */
    TransactionModel txnModel;


    Activity context;
    Button btnsubmit;
    Button btnback;
    EditText txtAmount;
    EditText txtPinNo;
    /**
     * Company spinner; its selected label is sent unchanged as the operator.
     */
    Spinner providerTelcoList;
    /**
     * Set in submitTransaction from the company spinner just before the request is built.
     */
    String selectedTelco;
    /**
     * Lowercase connection type, "prepaid" or "postpaid", set by the submit listener.
     * submitTransaction reads it, so it must be assigned before that call.
     */
    String selectedType;
    Spinner providerTypeList;
    ArrayAdapter<String> providerTelcoListAdapter;
    ArrayAdapter<String> providerTypeListAdapter;
    String response;

    Node children;
    Node tokenNo;
    /**
     * Position 0 is a placeholder that the submit listener rejects by comparing the label text, so
     * renaming it means changing the matching strings in onClick too.
     */
    String[] providerTelco = {
            "Select Company",
            "Mobilink",
            "Ufone",
            "Warid",
            "Telenor",
            "Zong"
    };

    /**
     * Labels are matched by exact text in onClick: "Select Connection Type" is rejected, and
     * "Prepaid" or "Postpaid" maps to the lowercase selectedType.
     */
    String[]  providerType =
            {
                    "Select Connection Type",
                    "Prepaid",
                    "Postpaid"
            };
    /**
     * Saved in onCreateView; the response callbacks later replace the content of
     * container.getId(), the view group that holds this fragment.
     */
    ViewGroup container;
    /**
     * onStart stores the dialog it shows here so that onFinish can dismiss the same one.
     */
    ProgressDialog pd;

    /**
     * Android recreates fragments through this public no-argument constructor, so the model
     * travels in the arguments bundle.
     */
    public UpdateMobileOperatorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param model Parameter 1.
     * @return A new instance of fragment UpdateMobileOperatorFragment.
     */
    public static UpdateMobileOperatorFragment newInstance(TransactionModel model) {
        UpdateMobileOperatorFragment fragment = new UpdateMobileOperatorFragment();
        Bundle args = new Bundle();
        // putSerializable needs TransactionModel to be Serializable, and the bundle survives
        // recreation of the fragment.
        args.putSerializable(ARG_PARAM1, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments txnModel keeps its default of null.
        if (getArguments() != null) {
            txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        this.container = container;
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_update_mobile_operator, container, false);
        // These ids must exist in fragment_update_mobile_operator. The spinners must be looked up
        // before populateSpinner, which sets adapters on them.
        txtPinNo = v.findViewById(R.id.txtPinNo_OwnAccount);
        btnsubmit = v.findViewById(R.id.btnSubmit_UpdateOperat);
        providerTelcoList = v.findViewById(R.id.TelcoList) ;
        providerTypeList = v.findViewById(R.id.CompanyType);

        // Fills both spinners; a new Spinner selects position 0, so each one starts on its
        // placeholder.
        populateSpinner();

        btnsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean isValidationSuccess = true;
                // A failed PIN check sets an error on the field and skips the spinner checks and
                // the request.
                if (!Util.isValidLoginPassword(txtPinNo.getText().toString())) {

                    txtPinNo.setError("Invalid Mobile Number or PIN entered.");
                    isValidationSuccess = false;

                }
                if (isValidationSuccess) {
                    // The two placeholder checks are independent, so with both unset two toasts
                    // are shown and nothing is sent.
                    if(providerTelcoList.getSelectedItem().equals("Select Company"))
                    {
                        Toast.makeText(getActivity(),"Please Select Company Type",Toast.LENGTH_SHORT).show();
                    }
                    if(providerTypeList.getSelectedItem().equals("Select Connection Type")) {
                        Toast.makeText(getActivity(),"Please Select Connection Type",Toast.LENGTH_SHORT).show();
                    }
                    // With neither placeholder chosen, the type is "Prepaid" or "Postpaid", the
                    // only other entries. For example, "Postpaid" sets selectedType to "postpaid"
                    // and then submits.
                    if(!providerTelcoList.getSelectedItem().equals("Select Company") && !providerTypeList.getSelectedItem().equals("Select Connection Type")) {

                        if(providerTypeList.getSelectedItem().equals("Prepaid"))
                        {
                            selectedType = "prepaid";
                            submitTransaction();
                        }
                        else if(providerTypeList.getSelectedItem().equals("Postpaid") )
                        {
                            selectedType = "postpaid";
                            submitTransaction();
                        }
                    }
                }

            }
        });
        btnback = v.findViewById(R.id.btnBack_UpdateOperat);
        btnback.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();


            }


        });
        return v;
    }

    private void submitTransaction() {
        String pinNumber = txtPinNo.getText().toString();
        Utilities.resetField(txtPinNo);
        Utilities.hideKeyboard(getActivity());
        // The spinner label is used as it stands, with its capitalised text, and the click checks
        // keep the placeholder out.
        selectedTelco = providerTelcoList.getSelectedItem().toString();

        // The PIN, the company label and the lowercase type, in that order, form the request
        // parameters.
        List<NameValuePair> myRequestParameters = new RequestParameters().getUpdateOperator(pinNumber,selectedTelco,selectedType);
        // The handler gets callbacks only after init, the last step of this method, starts the
        // request.
        HTTP_ myHttpObject = new HTTP_(myRequestParameters, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                // A new dialog is created for each request and kept in pd so that onFinish
                // dismisses the one shown here.
                pd = Utilities.getProgressDialog(getActivity(),
                        "Please wait!",
                        "Processing your request...", 0);
                if (pd != null && !pd.isShowing())
                    pd.show();

                super.onStart();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog is dismissed on every
                // outcome.
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                // If the fragment has left its activity, the callback returns before touching the
                // fragment manager or the container.
                if (!isAdded()) {
                    return;
                }

                if (statusCode == 200) {
                    // A body starting with "<?" is handled as XML. A successful conversion always
                    // leads to the token-expired screen with the "loginOtp" extra. If conversion
                    // throws, the unavailable screen is shown.
                    if (responseString.startsWith("<?")) {
                        try {
                            JSONObject jsonObject = XML.toJSONObject(responseString);
                            // This branch goes through the activity's fragment manager and passes
                            // "loginOtp" as a fourth argument, which the other error screens here
                            // do not.
                            getActivity().getFragmentManager().beginTransaction().replace(container.getId(), new Response_Error__Fragment("Unsuccessful",
                                            "Transaction Token Number Has Expired.",
                                            null,"loginOtp"), "").addToBackStack("")
                                    .commitAllowingStateLoss();

                        } catch (JSONException je) {
                            Log.e("JSON exception", je.getMessage());
                            je.printStackTrace();
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(container.getId(),

                                            new Response_Error__Fragment(
                                                    "Failed!",
                                                    "Sorry we are currently not available\nPlease try later.",
                                                    ""), "")
                                    .addToBackStack("").commitAllowingStateLoss();
                            return;
                        }

                    }else{
                        Gson gson = new Gson();
                        AgAppResponse appResponse;
                        String code;
                        // A body that is not JSON, is empty or lacks the response object shows
                        // the unavailable error.
                        try {
                            appResponse = gson.fromJson(responseString, AgAppResponse.class);
                            code = appResponse.getResponse().getCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(container.getId(),

                                            new Response_Error__Fragment(
                                                    "Failed!",
                                                    "Sorry we are currently not available\nPlease try later.",
                                                    ""), "")
                                    .addToBackStack("").commitAllowingStateLoss();
                            return;
                        }
                        // Success here is "00", compared as an exact string; other codes fall
                        // through to the checks below.
                        if (code.equals("00")) {

                            try {
                                // The body is parsed a second time with org.json to reach
                                // nameValuePair and response.detailMessage directly.
                                JSONObject objResponse = new JSONObject(responseString);
                                // tokenNo is saved only when the body carries nameValuePair with a
                                // tokenNo; otherwise the token held stays.
                                if(objResponse.has("nameValuePair") && objResponse.getJSONObject("nameValuePair").has("tokenNo")) {
                                    PersistanceMemory.savePreferences("tokenNo", objResponse.getJSONObject("nameValuePair").getString("tokenNo"));
                                }
                                // An absent response.detailMessage reads as "": the success screen
                                // shows fixed text.
                                final String message = objResponse.getJSONObject("response").optString("detailMessage");



                                // The success screen always shows fixed text and goes into
                                // R.id.myAccountTab, not into the saved container.
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.myAccountTab,

                                                new Response_Success_Fragment(
                                                        "Update Mobile Operator", "MNO UPDATED SUCCESSFULLY",
                                                        null), "")
                                        .addToBackStack("")
                                        .commitAllowingStateLoss();



                            } catch (JSONException e) {
                                // A JSONException in this branch is only printed, and no result
                                // screen replaces the form.
                                e.printStackTrace();
                            }
                        }
                        else if(appResponse.getResponse().getCode().equals("70002")) {
                            try {
                                JSONObject objResponse = new JSONObject(responseString);
                                // Here only nameValuePair is checked. If it lacks tokenNo,
                                // getString throws and the catch prints it, and the error screen
                                // below is still shown because it sits outside the try.
                                if(objResponse.has("nameValuePair")) {
                                    PersistanceMemory.savePreferences("tokenNo", objResponse.getJSONObject("nameValuePair").getString("tokenNo"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Fixed text for this code, shown in R.id.myAccountTab.
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.myAccountTab,

                                            new Response_Error__Fragment(
                                                    "Failed!",
                                                    "New and old MNO are same.",
                                                    ""), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();

                        } else if(appResponse.getResponse().getCode().equals("0025")) {
                            // Code "0025" saves the token the same way, then shows the server's
                            // description in the saved container.
                            try {
                                JSONObject objResponse = new JSONObject(responseString);
                                if(objResponse.has("nameValuePair")) {
                                    PersistanceMemory.savePreferences("tokenNo", objResponse.getJSONObject("nameValuePair").getString("tokenNo"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(container.getId(),

                                            new Response_Error__Fragment(
                                                    "Unsuccessful",
                                                    appResponse.getResponse().getDescription(),
                                                    ""), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();

                        }
                        else {

                            // Any other code shows the server's description, with null as the
                            // third argument rather than the empty string used in the other
                            // branches.
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(container.getId(),

                                            new Response_Error__Fragment(
                                                    "Unsuccessful",
                                                    appResponse.getResponse().getDescription(),
                                                    null), "")
                                    .addToBackStack("")
                                    .commitAllowingStateLoss();

                        }

                        // Reached only on the JSON path: the XML path and non-200 statuses end
                        // without calling the base onSuccess.
                        super.onSuccess(statusCode, responseString);
                    }


                } else {
                    // HTTP CODE !=200

                    getFragmentManager()
                            .beginTransaction()
                            .replace(container.getId(),

                                    new Response_Error__Fragment(
                                            "Failed!",
                                            "Sorry we are currently not available\nPlease try later.",
                                            ""), "")
                            .addToBackStack("").commitAllowingStateLoss();

                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (!isAdded()) {
                    return;
                }

                Util.getHttpCodeMessage(statusCode);

                // Every failure shows one fixed message in R.id.myAccountTab, whatever the status
                // or error.
                getFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.myAccountTab,
                                new Response_Error__Fragment("Failed!",
                                        "Host not responding.\nplease try later", ""),
                                "").addToBackStack("")
                        .commitAllowingStateLoss();

                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }


        });
        myHttpObject.init();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void populateSpinner() {
        // Each array backs its own adapter, and the spinner lists entries in array order, so index
        // 0 is the placeholder.
        providerTelcoListAdapter= new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,providerTelco);
        providerTypeListAdapter= new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,providerType);

        // setDropDownViewResource sets the layout of the open list, the same one passed to the
        // constructor, before each adapter is attached.
        providerTelcoListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        providerTelcoList.setAdapter(providerTelcoListAdapter);

        providerTypeListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        providerTypeList.setAdapter(providerTypeListAdapter);

    }
    /**
     * Callback interface for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
