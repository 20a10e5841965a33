/*
 * Fetches the beneficiary list when the fragment is created and shows it as two-line rows of short
 * name and account; onCreateView draws it at once if loaded is already set. The list and the
 * tapped index are kept in public statics, which the opened forms read while quickpayFlag is set.
 * Both requests go through send, which shows a progress dialog, stores the returned token and
 * calls the Reply's ok only for code "00". Other codes, parse errors and HTTP failures replace
 * myAccountTab with an error screen.
 */
package com.dalrira.mcblite.myaccount.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.QuickPayValues;
import com.dalrira.Utilities.Session;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.Response_Error__Fragment;
import com.dalrira.mcblite.fragments.View_QuickPay;
import com.dalrira.mcblite.payments.fragments.BuyTopUpsFragment;
import com.dalrira.mcblite.payments.fragments.GovtPaymentsFragment;
import com.dalrira.mcblite.payments.fragments.PayMobileBillsFragment;
import com.dalrira.mcblite.payments.fragments.PayUtilityBillsFragment;
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.dalrira.mcblite.transfer.fragments.MCB_AccountFragment;
import com.dalrira.mcblite.transfer.fragments.MCBliteUserFragment;
import com.dalrira.mcblite.transfer.fragments.TransferToOtherBankAccountFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sellanex.agmiddleware.dto.response.Providers;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Lists the saved beneficiaries (BENEFICIARY). A tap opens the matching form in myAccountTab,
 * which prefills and locks itself from the entry while quickpayFlag is set; a long press deletes
 * the entry with the PIN typed above the list (DELETEBENE).
 */
public class QuickPayFragment extends Fragment implements Serializable {

    /**
     * The same key is written by newInstance and read back in onCreate; if the two differ,
     * txnModel stays null.
     */
    private static final String ARG_PARAM1 = "transaction";

    /**
     * Public static so the opened form can read it; openForm sets it to true, and nothing in this
     * class sets it back to false.
     */
    public static boolean quickpayFlag;
    /**
     * Replaced whole by each BENEFICIARY reply. delete removes entries by ListView position, so
     * list positions and indexes into this list must stay aligned.
     */
    public static List<QuickPayValues> quickPayValuesArrayList;
    /**
     * quickPay_index is the tapped position; the two loop indexes are provider positions from
     * indexOf, or -1 when the provider is not found.
     */
    public static int quickPay_index, bankLoopIndex, govtPaymentsLoopIndex;

    /**
     * Passed unchanged to whichever form openForm opens.
     */
    TransactionModel txnModel;
    /**
     * A new dialog is made in each request's onStart and dismissed in onFinish.
     */
    ProgressDialog pd;
    ListView list;
    View empty;
    EditText txtPinNo;
    /** Set once the list has arrived; the list is fetched once per instance, in onCreate. */
    boolean loaded;

    public QuickPayFragment() {
        // Required empty public constructor
    }

    public static QuickPayFragment newInstance(TransactionModel txnModel) {
        QuickPayFragment fragment = new QuickPayFragment();
        Bundle args = new Bundle();
        // Kept as Serializable in the arguments Bundle, so the framework can restore it when it
        // recreates the fragment.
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
        // The request starts before any view exists, which is why onCreateView checks loaded.
        send(new RequestParameters().getBeneficiaries(), new Reply() {
            void ok(NodeList children) {
                // Children 3.. are the beneficiaries, each with six fields in constructor order.
                quickPayValuesArrayList = new ArrayList<QuickPayValues>();
                // Example: a reply with 5 children yields two beneficiaries, taken from children 3
                // and 4; a reply with 3 or fewer yields an empty list.
                for (int i = 3; i < children.getLength(); i++) {
                    NodeList f = children.item(i).getChildNodes();
                    quickPayValuesArrayList.add(new QuickPayValues(f.item(0).getTextContent(), f.item(1).getTextContent(),
                            f.item(2).getTextContent(), f.item(3).getTextContent(), f.item(4).getTextContent(), f.item(5).getTextContent()));
                }
                // Set before showList so a view built later also draws the list.
                loaded = true;
                showList();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_pay, container, false);
        txtPinNo = view.findViewById(R.id.txtPinNo_QuickPay);
        list = view.findViewById(R.id.lvQuickPay);
        empty = view.findViewById(R.id.txtEmpty_QuickPay);
        if (loaded) {
            showList();
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps do not check quickpayFlag or the PIN; only openForm decides what opens.
                openForm(position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                delete(position);
                // Returning true marks the long press as handled, so the item click does not fire
                // as well.
                return true;
            }
        });
        ((Button) view.findViewById(R.id.btnBack_QuickPay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry, which returns to the screen shown before this
                // one.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    /**
     * Builds one map per entry under "name" and "account", which SimpleAdapter binds to text1 and
     * text2 of the stock two-line row. With no entries, the empty view is shown in place of the
     * list.
     */
    void showList() {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (QuickPayValues entry : quickPayValuesArrayList) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", entry.getShortName());
            row.put("account", entry.getOtherAccount());
            rows.add(row);
        }
        list.setEmptyView(empty);
        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "account"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /** Opens the form of the entry's transaction type; an unknown type opens nothing. */
    void openForm(int position) {
        QuickPayValues entry = quickPayValuesArrayList.get(position);
        String type = entry.gettransType();
        // Both indexes are computed for every entry whatever its type; the forms read them from
        // the statics.
        bankLoopIndex = indexOf("BANKS", entry.getProvider());
        govtPaymentsLoopIndex = indexOf("GOVT_PAYMENTS", entry.getProvider());
        Fragment form = null;
        // Comparing from the literal means a null type matches nothing and opens no form, with no
        // exception.
        if ("payIndividual".equals(type)) {
            form = MCBliteUserFragment.newInstance(txnModel);
        } else if ("transToSameBank".equals(type)) {
            form = MCB_AccountFragment.newInstance(txnModel);
        } else if ("IBFTwithTF".equals(type)) {
            form = TransferToOtherBankAccountFragment.newInstance(txnModel);
        } else if ("purchaseAirtimeDenom".equals(type)) {
            form = BuyTopUpsFragment.newInstance(txnModel);
        } else if ("mobileBillPayment".equals(type)) {
            form = PayMobileBillsFragment.newInstance(txnModel);
        } else if ("utilityBillPayment".equals(type)) {
            // Example: a provider found at position 2 under GOVT_PAYMENTS gives index 2 and the
            // government form; a provider not found there falls through to the UTILITIES lookup.
            if (govtPaymentsLoopIndex >= 0) {
                form = GovtPaymentsFragment.newInstance(txnModel);
            } else {
                // The utility screen is GovtPaymentsFragment over "UTILITIES" and selects its
                // provider by the same index.
                govtPaymentsLoopIndex = indexOf("UTILITIES", entry.getProvider());
                form = PayUtilityBillsFragment.newInstance(txnModel);
            }
        }
        if (form != null) {
            // The flag and index are set only when a form is about to open, so an unknown type
            // leaves the earlier values in place.
            quickpayFlag = true;
            quickPay_index = position;
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state.
            getFragmentManager().beginTransaction().replace(R.id.myAccountTab, form, "quickPayForm").addToBackStack("").commitAllowingStateLoss();
        }
    }

    /** Position of the provider named, or coded (bill payments save the code), in the login's list under key, or -1. */
    int indexOf(String key, String name) {
        List<Providers> providers = Session.providersMap.get(key);
        // A key with no list in Session.providersMap returns -1 and raises no error.
        for (int i = 0; providers != null && i < providers.size(); i++) {
            // name must not be null, because name.equals runs whenever the first comparison fails.
            // Example: for providers A (code "11") and B (code "22"), the name "22" returns 1.
            if (providers.get(i).toString().equals(name) || name.equals(providers.get(i).getCode())) {
                return i;
            }
        }
        return -1;
    }

    void delete(final int position) {
        // An invalid PIN only sets the error on the field; no request is sent and the entry stays.
        if (!Util.isValidLoginPIN(txtPinNo.getText().toString())) {
            txtPinNo.setError("Invalid Mobile Number / wallet PIN entered.");
            return;
        }
        // The short name is read now, while position still points at the tapped entry.
        final String shortName = quickPayValuesArrayList.get(position).getShortName();
        String pin = txtPinNo.getText().toString();
        // The PIN has already been copied, so clearing the field here does not change what is
        // sent.
        Utilities.resetField(txtPinNo);
        Utilities.hideKeyboard(getActivity());
        send(new RequestParameters().delBeneficiaries(pin, shortName), new Reply() {
            void ok(NodeList children) {
                // Removes by the position captured at the long press; the result screen then
                // replaces this fragment.
                quickPayValuesArrayList.remove(position);
                // Child 1 of the DELETEBENE reply holds the message, which is shown under the
                // deleted short name.
                show(new View_QuickPay(shortName + "\n\n" + children.item(1).getTextContent()));
            }
        });
    }

    void show(Fragment f) {
        // Each screen shown is added to the back stack, so Back returns here.
        getFragmentManager().beginTransaction().replace(R.id.myAccountTab, f, "").addToBackStack("").commitAllowingStateLoss();
    }

    /** Both replies carry the code at child 0 and the token at child 2; ok runs on "00". */
    abstract class Reply {
        abstract void ok(NodeList children);
    }

    void send(List<NameValuePair> params, final Reply reply) {
        // The handler is shared by both requests; only the Reply given to send differs.
        HTTP_ http = new HTTP_(params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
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
                // A reply arriving after the fragment is detached is dropped, since getActivity
                // would then return null.
                if (!isAdded()) {
                    return;
                }
                if (statusCode == 200) {
                    try {
                        InputSource source = new InputSource(new StringReader(content));
                        // Only the first agApp element is used, and its child nodes are indexed by
                        // position: 0 is the code and 2 is the token.
                        NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source)
                                .getElementsByTagName("agApp").item(0).getChildNodes();
                        String response = children.item(0).getTextContent();
                        // The token is saved before the code is checked, so error replies refresh
                        // it as well.
                        PersistanceMemory.savePreferences("tokenNo", children.item(2).getTextContent());
                        if (response.contentEquals("00")) {
                            reply.ok(children);
                        } else if (response.startsWith("5018")) {
                            Toast.makeText(getActivity(), "Transaction Token has Expired", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getActivity(), LoginPageActivity.class));
                            getActivity().finish();
                        } else {
                            // "CODE=message" shows the message; a code without "=" is shown whole.
                            show(new Response_Error__Fragment("Unsuccessful", response.substring(response.indexOf("=") + 1), ""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This return skips super.onSuccess for replies that could not be parsed.
                        show(new Response_Error__Fragment("Failed!", "Sorry we are currently not available\nPlease try later.", ""));
                        return;
                    }
                } else {
                    show(new Response_Error__Fragment("Failed!", "Sorry we are currently not available\nPlease try later.", ""));
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) {
                    return;
                }
                Util.getHttpCodeMessage(statusCode);
                // Any HTTP failure shows the same message, whatever the status code.
                show(new Response_Error__Fragment("Failed!", "Host not responding.\nplease try later", ""));
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
        http.init();
    }
}
