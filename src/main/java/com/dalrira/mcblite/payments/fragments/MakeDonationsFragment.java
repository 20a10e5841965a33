/*
 * Collects a donation provider, amount and PIN, sends them as a donation request, and shows the
 * outcome in the payment tab. The provider list comes from the session, the amount is normalised
 * to two decimals, and the request goes out through HTTP_ with an async response handler. The
 * handler parses the XML reply, reading the children of the first agApp element by position, and
 * saves a token to preferences. It then swaps the paymentTab container to a success or error
 * fragment, or sends the user back to login when the token has expired. A static helper formats
 * balance strings given in minor units.
 */
package com.dalrira.mcblite.payments.fragments;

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
import com.dalrira.mcblite.transaction.model.TransactionModel;
import com.dalrira.mcblite.transaction.model.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MakeDonationsFragment extends Fragment implements Serializable{
	/**
	 * Key that newInstance uses to store the TransactionModel in the arguments bundle and that
	 * onCreate uses to read it back.
	 */
	private static final String ARG_PARAM1 = "transaction";
    private static final String ARG_PARAM2 = "param2";
	
	Spinner DonationProvider;
	Button btnsubmit,btnback;
	TransactionModel txnModel;
	EditText txtAmount,txtPinNo;
	ViewGroup container;
	/**
	 * Set by submitTransaction and the response handler; Donation holds the provider name that the
	 * success message uses.
	 */
	String amount,code,pin,Donation,fee,availableBalance,txnID,principalAmount,dateTime;
	ProgressDialog pd;
	/**
	 * Static, so it is shared by every instance; it holds the result-code text from the most
	 * recent reply.
	 */
	static String response;
	Activity context;
	 String formattedAmount;
	 /**
	  * Child nodes of the agApp element from the latest reply, read by fixed position in
	  * onSuccess.
	  */
	 NodeList children;
	   /**
	    * Passes the model through setArguments so the framework can restore it when it recreates
	    * the fragment.
	    */
	   public  static MakeDonationsFragment newInstance(TransactionModel txnModel)
	    {
		   MakeDonationsFragment fragment=new MakeDonationsFragment();
	        Bundle args = new Bundle();
	        args.putSerializable(ARG_PARAM1, txnModel);
	        fragment.setArguments(args);
	        return fragment;
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        // Arguments are null when the fragment is built without newInstance, and txnModel then
	        // stays null.
	        if (getArguments() != null)
	        {
	            txnModel= (TransactionModel) getArguments().getSerializable(ARG_PARAM1);
	        }
	    }
	    /**
	     * A field initializer, so the provider list is read from the session once, when the
	     * fragment object is constructed and before onCreate.
	     */
	    List<Providers> companies = Session.providersMap.get("DONATION_COMPANIES");
	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	    {
	    	 this.container=container;
	        View view=inflater.inflate(R.layout.fragment_make_donations, container,false);
	          
	        txtAmount=view.findViewById(R.id.txtAmount_donations);
	        txtPinNo = view.findViewById(R.id.txtPinNo_donations);   
	        DonationProvider = view.findViewById(R.id.Provider_donations);
			 // ArrayAdapter renders each Providers entry with its toString() in both the closed
			 // spinner and the dropdown.
			 ArrayAdapter<Providers> adapter = new ArrayAdapter<Providers>(getActivity(),android.R.layout.simple_spinner_item, companies);
			 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 DonationProvider.setAdapter(adapter);
	       
	        btnsubmit = view.findViewById(R.id.btnSubmit_donations);
	        btnsubmit.setOnClickListener(new View.OnClickListener() 
	        {

				@Override
				public void onClick(View v)
				{
					
			         // Both checks run before either result is tested, so both fields can show an
			         // error at the same time.
			         boolean	  amountvalidation  =	Util.isValidAmount(txtAmount.getText().toString());
                     if(!amountvalidation)
                     {
                    	 txtAmount.setError("Please provide a valid Amount.");
                     }
                   boolean passwordValidation=Util.isValidLoginPassword(txtPinNo.getText().toString());
                   if(!passwordValidation)
                   {
                	   txtPinNo.setError("Invalid Mobile Number / wallet PIN entered. Please retry or call 555-010-0199 for help.");     
                   }
                   if(amountvalidation && passwordValidation)
                   {
                	 submitTransaction();  
   					
                   }  
 			
				}
	        });
	        btnback=view.findViewById(R.id.btnBack_donations);
	        btnback.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
					
				}
			});
	        return view;
	       
	    }
	    
    private void submitTransaction() 
    {

			// The spinner returns the Providers object held by the adapter, which supplies both
			// the display name and the code.
			Providers provider=(Providers)DonationProvider.getSelectedItem();
			 
			 Donation=provider.getName();
			code=provider. getCode();
		   amount=txtAmount.getText().toString();
		   pin=txtPinNo.getText().toString();
			
		 	 // Rounds to two decimals through the US currency format, then removes the symbol;
		 	 // "1234.5" becomes "$1,234.50" and then "1,234.50". new BigDecimal throws
		 	 // NumberFormatException on non-numeric text.
		 	 formattedAmount=NumberFormat.getCurrencyInstance(new Locale("en","us")).format(new BigDecimal(amount));
        formattedAmount=formattedAmount.replace("$", ""); 
          
	        // The PIN is already copied into pin, so the field can be cleared before sending.
	        Utilities.resetField(txtPinNo);
	         Utilities.hideKeyboard(getActivity());
	        // Commas are stripped so the amount is sent as plain digits, for example "1234.50".
	        List<NameValuePair> params = new RequestParameters().getMakeDonation(code, formattedAmount.replace(",", ""), pin);
       
       	   HTTP_ http = new HTTP_(params, new AsyncHttpResponseHandler(){
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
				}
				
				@Override
				public void onStart() {
					// The dialog is kept in the pd field so onFinish can dismiss it after either
					// the success or the failure callback.
					pd = Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...",	0);
					if (pd != null && !pd.isShowing()) 
					{
						pd.show();
					}
					super.onStart();
				}

				@SuppressWarnings("static-access")
				@Override
				public void onFinish() 
				{
					if (pd != null && pd.isShowing()) 
					{
						pd.dismiss();
					}
					super.onFinish();
				}
			
				@Override
				public void onSuccess(int statusCode, String content)// on success
				{
					// The request may finish after the fragment is detached; without this check
					// getFragmentManager and getActivity could not be used.
					if (!isAdded()) {
						return;
					}
					if(statusCode==200)
					{
						try 
						{
								DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								InputSource is = new InputSource();
								is.setCharacterStream(new StringReader(content));
								Document doc = documentBuilder.parse(is);
								// Only the first agApp element is used. Child 0 is the result
								// code, and the later children are read by index.
								NodeList nodeList = doc.getElementsByTagName("agApp");
								Node node = nodeList.item(0);
								children = node.getChildNodes();
								response=children.item(0).getTextContent();
								
								// Where the token sits depends on the outcome: child 7 on "00",
								// otherwise child 2. It is saved under "tokenNo" before branching,
								// so every parsed reply updates it.
								String token=response.contentEquals("00")?children.item(7).getTextContent(): children.item(2).getTextContent(); 
							      PersistanceMemory.savePreferences("tokenNo", token);
						} 
						catch (Exception e) 
						{
							// Any parse problem, including a missing agApp element or too few
							// children, shows the generic failure screen and returns before the
							// branches below.
							e.printStackTrace();
							getFragmentManager().beginTransaction().replace(R.id.paymentTab,new Response_Error__Fragment("Failed!","Sorry we are currently not avilable\nPlease try later.",""),"").addToBackStack("").commitAllowingStateLoss();	
							return;
						}
						
						// On "00", children 2 to 6 hold the transaction ID, fee, available
						// balance, principal amount and date-time, in that order.
						if (response.contentEquals("00"))
						{
	                        txnID = children.item(2).getTextContent();
	                        fee = children.item(3).getTextContent();
	                        availableBalance= children.item(4).getTextContent();
	                        principalAmount = children.item(5).getTextContent();
	                        dateTime=children.item(6).getTextContent();
				  String message="Thank you for your donation to "+ ""+Donation+".\n\nTransaction Amount: Rs. "+principalAmount+"\nFee: Rs. "+ fee+"\nTransaction ID: "
						  +txnID+"\nAvailable Balance: Rs. "+availableBalance+"\nDate Time:"+dateTime;
						   
						   // Replaces the payment tab content and adds it to the back stack.
						   // commitAllowingStateLoss lets the commit go ahead even after the
						   // activity state has been saved.
						   getFragmentManager().beginTransaction().replace(R.id.paymentTab,new Response_Success_Fragment("Donations",message,null),"").addToBackStack("").commitAllowingStateLoss();
						}
						else if(response.startsWith("5018"))
						{
					    // Codes starting with "5018" end the session: the user is sent to the
					    // login activity and this activity is finished.
					    Toast.makeText(getActivity(),"Transaction Token has Expired", Toast.LENGTH_LONG).show();
						Intent intent= new Intent(getActivity(), LoginPageActivity.class);
						startActivity(intent);
						getActivity().finish();
						
						}
						else if (response.contains("="))
						{
							// For a "code=text" reply, only the text after the first '=' is shown;
							// "51=Insufficient funds" shows "Insufficient funds".
							int index= response.indexOf("=");
							getFragmentManager().beginTransaction().replace(R.id.paymentTab,new Response_Error__Fragment("Unsuccessful",response.substring(index+1),""),"").addToBackStack("").commitAllowingStateLoss();
						}
						else 
						{
							getFragmentManager().beginTransaction().replace(R.id.paymentTab,new Response_Error__Fragment("Unsuccessful",response,""),"").addToBackStack("").commitAllowingStateLoss();	
						}
					}
					else
					{
						
						// A non-200 status that still reaches onSuccess gets the same generic
						// failure screen as a parse error.
						getFragmentManager().beginTransaction().replace(R.id.paymentTab,new Response_Error__Fragment("Failed!","Sorry we are currently not avilable\nPlease try later.",""),"").addToBackStack("").commitAllowingStateLoss();	
					
					}
					
					
					
					super.onSuccess(statusCode, content);
				
				
				
				}
				
				
				
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) 
				{
					if (!isAdded()) {
						return;
					}
				
					Util.getHttpCodeMessage(statusCode);
					// Shows the same fixed message whatever the status code.
					getFragmentManager().beginTransaction().replace(R.id.paymentTab,new Response_Error__Fragment("Failed!","Host not responding.\nplease try later",""),"").addToBackStack("").commitAllowingStateLoss();	
			
										
					super.onFailure(statusCode, headers, errorResponse, e);
				}
				
				@Override
				public void onRetry() {
					super.onRetry();
				}
			});
       
       	   // Starts the request; the handler callbacks above run as it progresses.
       	   http.init();
       
		
	}
    /**
     * Integer input is treated as minor units and its sign is dropped: "-12345" splits into 123
     * and 45, giving "123.45". For "5" the split is 0 and 5, giving 0.05, which the "#,###.00"
     * pattern prints as ".05".
     */
    static String convertToMajorMinorCurrency(String balance) 
    {
        double formatedBalance = 0;

        String input = balance.trim();
        try 
        {
            // Decimal input, or a value outside the int range, makes parseInt throw, and the catch
            // then parses it as a double, so "1234.5" gives "1,234.50".
            Integer initialBalance = Integer.parseInt(input);
            if (initialBalance < 0) 
            {
                initialBalance = initialBalance * -1;
            }
            Integer divided = initialBalance / 100;
            Integer minorPortion = (initialBalance % 100);
            if (minorPortion == 0) {
                formatedBalance = Double.parseDouble(divided + "." + "00");
            } else {
                // minor units always take two digits
                formatedBalance = Double.parseDouble(divided + "." + (minorPortion < 10 ? "0" : "") + minorPortion);
            }
        } catch (NumberFormatException e) {
            // Text that is not numeric at all makes parseDouble throw NumberFormatException out of
            // this method.
            formatedBalance = Double.parseDouble(input);
            if (formatedBalance < 0) 
            {
                formatedBalance = formatedBalance * -1;
            }
        }

        DecimalFormat formatter = new DecimalFormat("#,###.00");
        return formatter.format(formatedBalance);
    }
}
