/*
 * Runs a mini-statement request: it collects a PIN and an account choice, posts them, parses the
 * XML reply and shows either a statement screen or an error screen in the myAccountTab container.
 * onCreateView builds the form and fills the spinner through populateSpinner. The submit click
 * checks the PIN and the selection, stores the static accountType and calls submitTransaction.
 * That method builds the request from the PIN and accountType and starts an HTTP_ call. The call's
 * handler shows a progress dialog, turns the reply into a heading plus one string per statement
 * row, and swaps in Response_Success_Fragment2 or Response_Error__Fragment. accountType, length,
 * response and feeAmount are static, so every instance shares and overwrites them.
 */
package com.dalrira.mcblite.myaccount.fragments;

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
import com.dalrira.mcblite.fragments.Response_Success_Fragment2;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtalin.kori.mcb_mobile.SubMenuActivity;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Screen fragment whose view fields are null until onCreateView has run, so any handler or helper
 * that uses them must run after that point.
 */
public class MinistatmentFragment extends Fragment implements Serializable {

    /**
     * Bundle key under which newInstance stores the TransactionModel and onCreate reads it back;
     * both sides must use the same key or txnModel stays null.
     */
    private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Count of child nodes under the statement element of the last successful reply. It is static,
     * so it holds the value from whichever instance parsed a reply most recently.
     */
    public static int length;
    /**
     * Static account code sent with the request: "HRA" for the third spinner entry, otherwise the
     * spinner's second label. The submit click sets it just before submitTransaction reads it.
     */
    public static String accountType;
    /**
     * Form views are bound in onCreateView; the click handlers and submitTransaction read them, so
     * they are only valid while the view exists.
     */
    EditText txtPinNo;
    Button   btnsubmit;
    Button   btnback;
    ArrayAdapter<String> accountListAdapter;
    Spinner TOAccountList;


    /**
     * Both fields are left at their Java defaults by the code here.
     */
    String miniPin;
    Activity context;

    /**
     * Progress dialog created in onStart and dismissed in onFinish; it is kept in a field because
     * those are separate callbacks on the same handler.
     */
    ProgressDialog pd;

    TransactionModel txnModel;
    /**
     * Holds the heading under "Heading" and row strings under "statmentLine1" to "statmentLine10".
     * It lives as long as the fragment, so keys from an earlier, longer reply remain, but each
     * branch copies into dat only the keys it just wrote.
     */
    HashMap<String,String> map =new HashMap<>();
    ViewGroup container;
    /**
     * Spinner choices; index 0 is the placeholder that the submit click rejects by exact string
     * match, so the two arrays and that check must use the same text.
     */
    String[] multipleAccounts =new String[] {"Select Account","MCB Lite","Lite Remit"};
    String[] singleAccount    =new String[] {"Select Account","MCB Lite"};

    /**
     * Framework re-creation uses this constructor, which is why arguments travel in the Bundle
     * rather than through constructor parameters.
     */
    public MinistatmentFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the model in the arguments Bundle so it survives fragment re-creation; onCreate reads
     * it back with the same key.
     */
    public static MinistatmentFragment newInstance(TransactionModel txnModel) {
        MinistatmentFragment fragment = new MinistatmentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, txnModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built through the empty constructor has no arguments, so txnModel stays null
        // in that case.
        if (getArguments() != null) {
            txnModel = (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so the container given by the framework is reachable after inflation.
        this.container=container;
        // Inflates without attaching (false) because the framework adds the returned view to the
        // container itself.
        View view=        inflater.inflate(R.layout.fragment_ministatment, container, false);
        txtPinNo = view.findViewById(R.id.txtPinNo_MiniStatement);
        btnsubmit = view.findViewById(R.id.btnSubmit_MiniStatement);
        TOAccountList = view.findViewById(R.id.TOAAccountList);
        // Must follow the findViewById for TOAccountList, since populateSpinner calls setAdapter
        // on it.
        populateSpinner();
        btnsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isValidPin=true;
                // Util.isValidLoginPIN decides the PIN format; on failure the message is shown on
                // the field and nothing is sent.
                if (!Util.isValidLoginPIN((txtPinNo.getText().toString()))) {
                    txtPinNo.setError("Invalid Mobile Number / wallet PIN entered. Please retry or call 555-010-0100 for help.");
                    isValidPin = false;
                }
                if(isValidPin){
                    // Object.equals against the placeholder text: choosing entry 0 only shows a
                    // toast, and no request is made.
                    if(TOAccountList.getSelectedItem().equals("Select Account")){
                        Toast.makeText(getActivity(),"Please Select Account Type",Toast.LENGTH_LONG).show();

                    }
                    else{
                        // Mapping example: with three entries, picking index 2 gives "HRA";
                        // picking index 1 in either array gives the second label.
                        if(TOAccountList.getSelectedItem().toString().equals("Lite Remit")) {
                            accountType = "HRA";
                        }
                        else{
                            accountType = "MCB Lite";
                        }
                        // Runs only after accountType is set, because submitTransaction passes
                        // that static field to the request builder.
                        submitTransaction();
                    }

                }
            }
        });
        btnback = view.findViewById(R.id.btnBack_MiniStatement);
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back pops the fragment back stack, so it returns to whatever screen pushed this
                // form.
                getFragmentManager().popBackStack();
            }
        });




        return view;
    }

    private void submitTransaction() {
        // The PIN is read before resetField runs; the request then uses this local copy, so the
        // order of these two lines matters.
        String pin= txtPinNo.getText().toString();
        Utilities.resetField(txtPinNo);
        Utilities.hideKeyboard(getActivity());
        RequestParameters requestParams = new RequestParameters();
        // RequestParameters builds the POST name/value list from the PIN and the account code.
        List<NameValuePair> postRequestParams = requestParams.getMiniStatementParams(pin,accountType);
        // HTTP_ holds the parameters and this handler; no network call starts until init at the
        // end of the method.
        HTTP_ loadHttp = new HTTP_(postRequestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Passes progress straight to the base handler; nothing here updates the UI.
                super.onProgress(bytesWritten, totalSize);

            }



            @Override
            public void onStart() {
                // Made in onStart so the dialog appears when the request begins; the zero argument
                // is passed through to Utilities unchanged.
                pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...",0);

                // The isShowing check stops a second show on the same dialog.
                if (pd != null && !pd.isShowing()) {
                    pd.show();
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                // Dismisses only a dialog that exists and is showing; onFinish runs after both
                // success and failure.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The reply can arrive after the fragment is detached, when getActivity and
                // getFragmentManager are no longer usable, so a detached fragment ignores it.
                if (!isAdded()) {
                    return;
                }
                // Only status 200 is parsed; every other code goes to the generic "not available"
                // screen below.
                if (statusCode == 200) {
                    try {
                        DocumentBuilderFactory  dbFactory   =   DocumentBuilderFactory.newInstance();
                        // Reject DOCTYPE declarations where the parser supports it
                        try {
                            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        DocumentBuilder         docBuilder  =   dbFactory.newDocumentBuilder();
                        InputSource             inSource    =   new InputSource();
                        // Stays empty unless one of the two branches below replaces it.
                        String                  token       =   "";

                        // Wraps the reply string in a character stream so the DOM parser reads
                        // text directly, without byte decoding.
                        inSource.setCharacterStream(new StringReader(content));

                        Document                doc         =   docBuilder.parse(inSource);
                        // The reply root must contain an agApp element. If none exists, item(0)
                        // returns null and the next line throws into the outer catch.
                        NodeList                nodeList    =   doc.getElementsByTagName("agApp");
                        // Reads agApp's children by position: 0 is the result code, 2 is the row
                        // container on success or the token otherwise, 4 is the fee and 5 is the
                        // token on success. getChildNodes counts whitespace text nodes too, so the
                        // reply must have no whitespace between these elements.
                        NodeList                dataList    =   nodeList.item(0).getChildNodes();
                        NodeList                data;
                        NodeList                data1;
                        NodeList                data2;
                        NodeList                data3;

                        // Stored in the static response field, so it stays readable after this
                        // callback returns.
                        response =dataList.item(0).getTextContent();



                        // "00" is the success code; the token sits at child 5 on success and at
                        // child 2 otherwise.
                        if (response.contentEquals("00")) {
                            token = dataList.item(5).getTextContent();
                        }  else {
                            token = dataList.item(2).getTextContent();

                        }
                        // The token is saved under "tokenNo" before branching, so failure replies
                        // also replace the stored token.
                        PersistanceMemory.savePreferences("tokenNo", token);
                        if (response.contentEquals("00")) {
                            // Each child of this node is one statement row whose own children are
                            // read by index 0 to 3.
                            data  = dataList.item(2).getChildNodes();
                            length= data.getLength();
                            // One slot for the heading plus one per row. For example, length 3
                            // gives slots 0 to 3. For length 12 there are 13 slots, but only 0 to
                            // 10 are filled and 11 and 12 stay null.
                            Object dat[]= new Object[length + 1];
                            // A success reply with no rows goes to the "Data does not exist" error
                            // screen instead.
                            if(length>0) {
                                // Because length > 0 and every earlier bound has failed, each
                                // branch handles exactly that many rows. The last branch takes ten
                                // rows or more and fills the heading and the first ten.
                                if(length<=1){
                                    // Row layout: child 1 then 2, then 0, then 3, in the heading's
                                    // Transaction;Amount;Date;Fee order. A row with children D, T,
                                    // A, F becomes "T;A;D;F".
                                    data1 = data.item(0).getChildNodes();
                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    // In every branch dat has one more slot than that branch
                                    // writes rows, so these array writes stay within bounds.
                                    try{
                                        dat[0] = map.get("Heading");
                                        dat[1] = map.get("statmentLine1");
                                    }
                                    catch(Exception ex){

                                    }
                                }
                                else if(length<=2){
                                    // Two-row case: same layout, with rows 1 and 2 taken from the
                                    // first two children of the row container.
                                    data1 = data.item(0).getChildNodes();
                                    data2 = data.item(1).getChildNodes();

                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    map.put("statmentLine2",data2.item(1).getTextContent() + ";" + data2.item(2).getTextContent() + ";" + data2.item(0).getTextContent() + ";" + data2.item(3).getTextContent());
                                    try{
                                    dat[0] = map.get("Heading");
                                    dat[1] = map.get("statmentLine1");
                                    dat[2] = map.get("statmentLine2");
                                }
                                catch(Exception ex){

                                    }
                            }
                                else if(length<=3){
                                    // Three-row case; data1 to data3 are method-level locals
                                    // reused across branches.
                                    data1 = data.item(0).getChildNodes();
                                    data2 = data.item(1).getChildNodes();
                                    data3 = data.item(2).getChildNodes();
                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    map.put("statmentLine2",data2.item(1).getTextContent() + ";" + data2.item(2).getTextContent() + ";" + data2.item(0).getTextContent() + ";" + data2.item(3).getTextContent());
                                    map.put("statmentLine3",data3.item(1).getTextContent() + ";" + data3.item(2).getTextContent() + ";" + data3.item(0).getTextContent() + ";" + data3.item(3).getTextContent());
                                    try{
                                    dat[0] = map.get("Heading");
                                    dat[1] = map.get("statmentLine1");
                                    dat[2] = map.get("statmentLine2");
                                    dat[3] = map.get("statmentLine3");
                                }
                                catch(Exception ex){

                            }
                                }
                                else if(length<=4) {
                                    // From four rows on, the extra row lists are local to each
                                    // branch, since only data1 to data3 are declared at method
                                    // scope.
                                    data1 = data.item(0).getChildNodes();
                                    data2 = data.item(1).getChildNodes();
                                    data3 = data.item(2).getChildNodes();
                                    NodeList data4  = data.item(3).getChildNodes();
                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    map.put("statmentLine2",data2.item(1).getTextContent() + ";" + data2.item(2).getTextContent() + ";" + data2.item(0).getTextContent() + ";" + data2.item(3).getTextContent());
                                    map.put("statmentLine3",data3.item(1).getTextContent() + ";" + data3.item(2).getTextContent() + ";" + data3.item(0).getTextContent() + ";" + data3.item(3).getTextContent());
                                    map.put("statmentLine4",data4.item(1).getTextContent() + ";" + data4.item(2).getTextContent() + ";" + data4.item(0).getTextContent() + ";" + data4.item(3).getTextContent());
                                    try{
                                        dat[0] = map.get("Heading");
                                        dat[1] = map.get("statmentLine1");
                                        dat[2] = map.get("statmentLine2");
                                        dat[3] = map.get("statmentLine3");
                                        dat[4] = map.get("statmentLine4");
                                    }
                                    catch(Exception ex){

                                    }
                                }
                                else if(length<=5){
                                    // Five-row case: dat has six slots, so dat[5] is the last one
                                    // written.
                                    data1 = data.item(0).getChildNodes();
                                    data2 = data.item(1).getChildNodes();
                                    data3 = data.item(2).getChildNodes();
                                    NodeList data4  = data.item(3).getChildNodes();
                                    NodeList data5  = data.item(4).getChildNodes();
                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    map.put("statmentLine2",data2.item(1).getTextContent() + ";" + data2.item(2).getTextContent() + ";" + data2.item(0).getTextContent() + ";" + data2.item(3).getTextContent());
                                    map.put("statmentLine3",data3.item(1).getTextContent() + ";" + data3.item(2).getTextContent() + ";" + data3.item(0).getTextContent() + ";" + data3.item(3).getTextContent());
                                    map.put("statmentLine4",data4.item(1).getTextContent() + ";" + data4.item(2).getTextContent() + ";" + data4.item(0).getTextContent() + ";" + data4.item(3).getTextContent());
                                    map.put("statmentLine5",data5.item(1).getTextContent() + ";" + data5.item(2).getTextContent() + ";" + data5.item(0).getTextContent() + ";" + data5.item(3).getTextContent());
                                    try{
                                        dat[0] = map.get("Heading");
                                        dat[1] = map.get("statmentLine1");
                                        dat[2] = map.get("statmentLine2");
                                        dat[3] = map.get("statmentLine3");
                                        dat[4] = map.get("statmentLine4");
                                        dat[5] = map.get("statmentLine5");
                                    }
                                    catch(Exception ex){

                                    }
                                }
                                else if(length<=6){

                                    // Six-row case; a row with fewer than four children makes
                                    // item(3) null and throws into the outer catch.
                                    data1 = data.item(0).getChildNodes();
                                    data2 = data.item(1).getChildNodes();
                                    data3 = data.item(2).getChildNodes();
                                    NodeList data4  = data.item(3).getChildNodes();
                                    NodeList data5  = data.item(4).getChildNodes();
                                    NodeList data6  = data.item(5).getChildNodes();
                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    map.put("statmentLine2",data2.item(1).getTextContent() + ";" + data2.item(2).getTextContent() + ";" + data2.item(0).getTextContent() + ";" + data2.item(3).getTextContent());
                                    map.put("statmentLine3",data3.item(1).getTextContent() + ";" + data3.item(2).getTextContent() + ";" + data3.item(0).getTextContent() + ";" + data3.item(3).getTextContent());
                                    map.put("statmentLine4",data4.item(1).getTextContent() + ";" + data4.item(2).getTextContent() + ";" + data4.item(0).getTextContent() + ";" + data4.item(3).getTextContent());
                                    map.put("statmentLine5",data5.item(1).getTextContent() + ";" + data5.item(2).getTextContent() + ";" + data5.item(0).getTextContent() + ";" + data5.item(3).getTextContent());
                                    map.put("statmentLine6",data6.item(1).getTextContent() + ";" + data6.item(2).getTextContent() + ";" + data6.item(0).getTextContent() + ";" + data6.item(3).getTextContent());
                                    try{
                                        dat[0] = map.get("Heading");
                                        dat[1] = map.get("statmentLine1");
                                        dat[2] = map.get("statmentLine2");
                                        dat[3] = map.get("statmentLine3");
                                        dat[4] = map.get("statmentLine4");
                                        dat[5] = map.get("statmentLine5");
                                        dat[6] = map.get("statmentLine6");
                                    }
                                    catch(Exception ex){

                                    }
                                }
                                else if(length<=7){
                                    // Seven-row case, built the same way as the smaller ones.
                                    data1 = data.item(0).getChildNodes();
                                    data2 = data.item(1).getChildNodes();
                                    data3 = data.item(2).getChildNodes();
                                    NodeList data4  = data.item(3).getChildNodes();
                                    NodeList data5  = data.item(4).getChildNodes();
                                    NodeList data6  = data.item(5).getChildNodes();
                                    NodeList data7  = data.item(6).getChildNodes();
                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    map.put("statmentLine2",data2.item(1).getTextContent() + ";" + data2.item(2).getTextContent() + ";" + data2.item(0).getTextContent() + ";" + data2.item(3).getTextContent());
                                    map.put("statmentLine3",data3.item(1).getTextContent() + ";" + data3.item(2).getTextContent() + ";" + data3.item(0).getTextContent() + ";" + data3.item(3).getTextContent());
                                    map.put("statmentLine4",data4.item(1).getTextContent() + ";" + data4.item(2).getTextContent() + ";" + data4.item(0).getTextContent() + ";" + data4.item(3).getTextContent());
                                    map.put("statmentLine5",data5.item(1).getTextContent() + ";" + data5.item(2).getTextContent() + ";" + data5.item(0).getTextContent() + ";" + data5.item(3).getTextContent());
                                    map.put("statmentLine6",data6.item(1).getTextContent() + ";" + data6.item(2).getTextContent() + ";" + data6.item(0).getTextContent() + ";" + data6.item(3).getTextContent());
                                    map.put("statmentLine7",data7.item(1).getTextContent() + ";" + data7.item(2).getTextContent() + ";" + data7.item(0).getTextContent() + ";" + data7.item(3).getTextContent());
                                    try{
                                        dat[0] = map.get("Heading");
                                        dat[1] = map.get("statmentLine1");
                                        dat[2] = map.get("statmentLine2");
                                        dat[3] = map.get("statmentLine3");
                                        dat[4] = map.get("statmentLine4");
                                        dat[5] = map.get("statmentLine5");
                                        dat[6] = map.get("statmentLine6");
                                        dat[7] = map.get("statmentLine7");
                                    }
                                    catch(Exception ex){

                                    }
                                }
                                else if(length<=8){
                                    // Eight-row case; heading and row keys are rewritten, so the
                                    // map reflects this reply for keys 1 to 8.
                                    data1 = data.item(0).getChildNodes();
                                    data2 = data.item(1).getChildNodes();
                                    data3 = data.item(2).getChildNodes();
                                    NodeList data4  = data.item(3).getChildNodes();
                                    NodeList data5  = data.item(4).getChildNodes();
                                    NodeList data6  = data.item(5).getChildNodes();
                                    NodeList data7  = data.item(6).getChildNodes();
                                    NodeList data8  = data.item(7).getChildNodes();
                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    map.put("statmentLine2",data2.item(1).getTextContent() + ";" + data2.item(2).getTextContent() + ";" + data2.item(0).getTextContent() + ";" + data2.item(3).getTextContent());
                                    map.put("statmentLine3",data3.item(1).getTextContent() + ";" + data3.item(2).getTextContent() + ";" + data3.item(0).getTextContent() + ";" + data3.item(3).getTextContent());
                                    map.put("statmentLine4",data4.item(1).getTextContent() + ";" + data4.item(2).getTextContent() + ";" + data4.item(0).getTextContent() + ";" + data4.item(3).getTextContent());
                                    map.put("statmentLine5",data5.item(1).getTextContent() + ";" + data5.item(2).getTextContent() + ";" + data5.item(0).getTextContent() + ";" + data5.item(3).getTextContent());
                                    map.put("statmentLine6",data6.item(1).getTextContent() + ";" + data6.item(2).getTextContent() + ";" + data6.item(0).getTextContent() + ";" + data6.item(3).getTextContent());
                                    map.put("statmentLine7",data7.item(1).getTextContent() + ";" + data7.item(2).getTextContent() + ";" + data7.item(0).getTextContent() + ";" + data7.item(3).getTextContent());
                                    map.put("statmentLine8",data8.item(1).getTextContent() + ";" + data8.item(2).getTextContent() + ";" + data8.item(0).getTextContent() + ";" + data8.item(3).getTextContent());
                                    try{
                                        dat[0] = map.get("Heading");
                                        dat[1] = map.get("statmentLine1");
                                        dat[2] = map.get("statmentLine2");
                                        dat[3] = map.get("statmentLine3");
                                        dat[4] = map.get("statmentLine4");
                                        dat[5] = map.get("statmentLine5");
                                        dat[6] = map.get("statmentLine6");
                                        dat[7] = map.get("statmentLine7");
                                        dat[8] = map.get("statmentLine8");
                                    }
                                    catch(Exception ex){

                                    }
                                }
                                else if(length<=9){
                                    // Nine-row case; the next branch handles ten or more rows.
                                    data1 = data.item(0).getChildNodes();
                                    data2 = data.item(1).getChildNodes();
                                    data3 = data.item(2).getChildNodes();
                                    NodeList data4  = data.item(3).getChildNodes();
                                    NodeList data5  = data.item(4).getChildNodes();
                                    NodeList data6  = data.item(5).getChildNodes();
                                    NodeList data7  = data.item(6).getChildNodes();
                                    NodeList data8  = data.item(7).getChildNodes();
                                    NodeList data9  = data.item(8).getChildNodes();
                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    map.put("statmentLine2",data2.item(1).getTextContent() + ";" + data2.item(2).getTextContent() + ";" + data2.item(0).getTextContent() + ";" + data2.item(3).getTextContent());
                                    map.put("statmentLine3",data3.item(1).getTextContent() + ";" + data3.item(2).getTextContent() + ";" + data3.item(0).getTextContent() + ";" + data3.item(3).getTextContent());
                                    map.put("statmentLine4",data4.item(1).getTextContent() + ";" + data4.item(2).getTextContent() + ";" + data4.item(0).getTextContent() + ";" + data4.item(3).getTextContent());
                                    map.put("statmentLine5",data5.item(1).getTextContent() + ";" + data5.item(2).getTextContent() + ";" + data5.item(0).getTextContent() + ";" + data5.item(3).getTextContent());
                                    map.put("statmentLine6",data6.item(1).getTextContent() + ";" + data6.item(2).getTextContent() + ";" + data6.item(0).getTextContent() + ";" + data6.item(3).getTextContent());
                                    map.put("statmentLine7",data7.item(1).getTextContent() + ";" + data7.item(2).getTextContent() + ";" + data7.item(0).getTextContent() + ";" + data7.item(3).getTextContent());
                                    map.put("statmentLine8",data8.item(1).getTextContent() + ";" + data8.item(2).getTextContent() + ";" + data8.item(0).getTextContent() + ";" + data8.item(3).getTextContent());
                                    map.put("statmentLine9",data9.item(1).getTextContent() + ";" + data9.item(2).getTextContent() + ";" + data9.item(0).getTextContent() + ";" + data9.item(3).getTextContent());
                                    try{
                                        dat[0] = map.get("Heading");
                                        dat[1] = map.get("statmentLine1");
                                        dat[2] = map.get("statmentLine2");
                                        dat[3] = map.get("statmentLine3");
                                        dat[4] = map.get("statmentLine4");
                                        dat[5] = map.get("statmentLine5");
                                        dat[6] = map.get("statmentLine6");
                                        dat[7] = map.get("statmentLine7");
                                        dat[8] = map.get("statmentLine8");
                                        dat[9] = map.get("statmentLine9");
                                    }
                                    catch(Exception ex){

                                    }
                                }
                                else {
                                    // Ten or more rows: only the first ten children are read, so
                                    // with length 15 rows 11 to 15 are not shown and dat slots 11
                                    // to 15 stay null.
                                    data1 = data.item(0).getChildNodes();
                                    data2 = data.item(1).getChildNodes();
                                    data3 = data.item(2).getChildNodes();
                                    NodeList data4  = data.item(3).getChildNodes();
                                    NodeList data5  = data.item(4).getChildNodes();
                                    NodeList data6  = data.item(5).getChildNodes();
                                    NodeList data7  = data.item(6).getChildNodes();
                                    NodeList data8  = data.item(7).getChildNodes();
                                    NodeList data9  = data.item(8).getChildNodes();
                                    NodeList data10  = data.item(9).getChildNodes();
                                    map.put("Heading",  "Transaction"+ ";" +"Amount"+ ";" +"Date" + ";" +"Fee");
                                    map.put("statmentLine1",data1.item(1).getTextContent() + ";" + data1.item(2).getTextContent() + ";" + data1.item(0).getTextContent() + ";" + data1.item(3).getTextContent());
                                    map.put("statmentLine2",data2.item(1).getTextContent() + ";" + data2.item(2).getTextContent() + ";" + data2.item(0).getTextContent() + ";" + data2.item(3).getTextContent());
                                    map.put("statmentLine3",data3.item(1).getTextContent() + ";" + data3.item(2).getTextContent() + ";" + data3.item(0).getTextContent() + ";" + data3.item(3).getTextContent());
                                    map.put("statmentLine4",data4.item(1).getTextContent() + ";" + data4.item(2).getTextContent() + ";" + data4.item(0).getTextContent() + ";" + data4.item(3).getTextContent());
                                    map.put("statmentLine5",data5.item(1).getTextContent() + ";" + data5.item(2).getTextContent() + ";" + data5.item(0).getTextContent() + ";" + data5.item(3).getTextContent());
                                    map.put("statmentLine6",data6.item(1).getTextContent() + ";" + data6.item(2).getTextContent() + ";" + data6.item(0).getTextContent() + ";" + data6.item(3).getTextContent());
                                    map.put("statmentLine7",data7.item(1).getTextContent() + ";" + data7.item(2).getTextContent() + ";" + data7.item(0).getTextContent() + ";" + data7.item(3).getTextContent());
                                    map.put("statmentLine8",data8.item(1).getTextContent() + ";" + data8.item(2).getTextContent() + ";" + data8.item(0).getTextContent() + ";" + data8.item(3).getTextContent());
                                    map.put("statmentLine9",data9.item(1).getTextContent() + ";" + data9.item(2).getTextContent() + ";" + data9.item(0).getTextContent() + ";" + data9.item(3).getTextContent());
                                    map.put("statmentLine10",data10.item(1).getTextContent() + ";" + data10.item(2).getTextContent() + ";" + data10.item(0).getTextContent() + ";" + data10.item(3).getTextContent());
                                    try{
                                        dat[0] = map.get("Heading");
                                        dat[1] = map.get("statmentLine1");
                                        dat[2] = map.get("statmentLine2");
                                        dat[3] = map.get("statmentLine3");
                                        dat[4] = map.get("statmentLine4");
                                        dat[5] = map.get("statmentLine5");
                                        dat[6] = map.get("statmentLine6");
                                        dat[7] = map.get("statmentLine7");
                                        dat[8] = map.get("statmentLine8");
                                        dat[9] = map.get("statmentLine9");
                                        dat[10] = map.get("statmentLine10");
                                    }
                                    catch(Exception ex){

                                    }
                                }
                                dataList.item(1).getTextContent();
                                // Fee comes from agApp child 4 and goes into the static feeAmount.
                                // If that child is missing, this throws and the error screen
                                // replaces the parsed rows.
                                feeAmount = dataList.item(4).getTextContent();

                                // Replaces myAccountTab with the statement screen. The
                                // "ministatment" back-stack entry lets Back return to this form.
                                // commitAllowingStateLoss lets the commit happen even if the
                                // activity has already saved its state while the request was
                                // running.
                                getActivity().getFragmentManager().beginTransaction().replace(R.id.myAccountTab, Response_Success_Fragment2.newInstance("Mini-Statement", dat,""), "").addToBackStack("ministatment").commitAllowingStateLoss();

                            }//mini data length
                            else{
                                // Success code but zero rows: an error screen explains that no
                                // data exists.
                                getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful","Data does not exist",""), "").addToBackStack("").commitAllowingStateLoss();
                            }

                        }
                        else if(response.startsWith("5018")){
                            Toast.makeText(getActivity(),"Transaction Token has Expired",Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // The text after the first "=" becomes the message: "E1=Bad PIN" shows
                            // "Bad PIN". A code with no "=" is shown whole.
                            if(response.contains("=")){
                                int index = response.indexOf("=");
                                getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful",response.substring(index+1),""), "").addToBackStack("").commitAllowingStateLoss();

                            }
                            else
                                getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Unsuccessful",response,""), "").addToBackStack("").commitAllowingStateLoss();
                        }

                    } catch (Exception e) {
                        // Any parse or lookup error, such as a missing agApp or a short row, shows
                        // the "not available" error screen.
                        e.printStackTrace();
                        // Same screen as a non-200 reply; the return skips the super.onSuccess
                        // call below for this path.
                        getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!","Sorry we are currently not available\nPlease try later.",""), "").addToBackStack("").commitAllowingStateLoss();
                        return;
                    }
                } else {

                    // Reached for any status other than 200 delivered to onSuccess.
                    getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!","Sorry we are currently not available\nPlease try later.",""), "").addToBackStack("").commitAllowingStateLoss();

                }

                // Reached after the success, expired-token and coded-error paths; the catch path
                // returns before it.
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] httpResponseBody, Throwable error) {
                // Same detached-fragment guard as in onSuccess, for the same reason.
                if (!isAdded()) {
                    return;
                }

                Util.getHttpCodeMessage(statusCode);
                // Every transport failure shows one fixed message, whatever the status code.
                getActivity().getFragmentManager().beginTransaction().replace(R.id.myAccountTab, new Response_Error__Fragment("Failed!","Host not responding.\nplease try later",""), "").addToBackStack("").commitAllowingStateLoss();

                super.onFailure(statusCode, headers, httpResponseBody, error);
            }

            @Override
            public void onRetry() {
                super.onRetry();
            }

        });
        // Starts the request; submitTransaction returns right away and the handler callbacks above
        // run later.
        loadHttp.init();
    }




    /**
     * Offers the "Lite Remit" choice only when SubMenuActivity.HRAAccount is non-null and
     * non-empty. The two conditions are complements, so the adapter is always assigned before
     * setDropDownViewResource uses it.
     */
    public void populateSpinner(){
        if(SubMenuActivity.HRAAccount!=null&&!SubMenuActivity.HRAAccount.equalsIgnoreCase("")) {
            // getActivity must be non-null here, which holds because populateSpinner is only
            // called from onCreateView.
            accountListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, multipleAccounts);

        }
        else if(SubMenuActivity.HRAAccount==null||SubMenuActivity.HRAAccount.equalsIgnoreCase("")){
            accountListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, singleAccount);
        }
        // Uses the same dropdown layout as the adapter's item layout, so the open list and the
        // closed spinner match.
        accountListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        TOAccountList.setAdapter(accountListAdapter);


    }

    /**
     * Static result code from the last parsed reply; onSuccess writes it before checking for "00",
     * "5018" or an "=" message.
     */
    static String response;
    /**
     * Static fee text, written only when a success reply with rows has been parsed.
     */
    static String feeAmount ;

}
