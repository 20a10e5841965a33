/*
 * Drives the home screen. It shows the user name and IBAN held in static fields of
 * LoginPageActivity, and its six menu buttons open the tab menu or external pages. A pass-it-on
 * referral runs inside a two-page ViewFlipper: the form button, then the submit click, then an
 * HTTP_ request built from a RequestParameters list, then the XML reply parsed in onSuccess, then
 * a success or error fragment added over mainMenuContainer. A contacts pick started with request
 * code 1 comes back through onActivityResult, which normalises the number and puts it in the
 * mobile field. The mobile, response and pd fields are shared between the click handlers and the
 * async callbacks of a request.
 */
package com.dalrira.mcblite.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.Utilities;
import com.dalrira.http.HTTP_;
import com.dalrira.http.RequestParameters;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.transaction.model.AgAppHelperMethods;
import com.dalrira.mcblite.transaction.model.ErrorScreen;
import com.dalrira.mcblite.transaction.model.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainMenuFragment extends Fragment{
	Button  btnMyAccount,btnTransfer,btnPayment,btnContactUs,btnAtm,btnFollowUs,
			btnBackPassItOn,btnSubmitPassItOn,btnRespBackPassItOn;
	EditText txtMobilePassItOn;
	TextView txtRespPassItOn;
	ImageButton btnPassItOn,passitOn;
	TextView username,iban;
	/**
	 * Set on each submit and read again when the reply arrives, to build the success message.
	 */
	String mobile;
	/**
	 * Result text of the last parsed reply, written inside the parse try block and tested right
	 * after it.
	 */
	String response;
	ProgressDialog pd;
	/**
	 * Child 1 is shown by the pass-it-on button and child 0 by both back buttons, which also reset
	 * their text and re-enable that button.
	 */
	ViewFlipper viewFlipper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_main_menu, container,false);
		viewFlipper=v.findViewById(R.id.viewFlipper1);
		
		Button btnContact = v.findViewById(R.id.btnContact);
		btnContact.setOnClickListener(new OnClickListener() {
    	    @Override
    	    public void onClick(View view) {
    	        // Request code 1 ties this pick to the case 1 branch of onActivityResult. The
    	        // Phone content type limits the picker to phone entries, so the returned URI
    	        // points at a row with a NUMBER column.
    	        Intent intent = new Intent(Intent.ACTION_PICK, 
    	                Uri.parse("content://contacts"));
    	        intent.setType(Phone.CONTENT_TYPE);
    	        startActivityForResult(intent, 1);
    	    }
    	});
		btnMyAccount = v.findViewById(R.id.button1MyAccount);
		btnTransfer = v.findViewById(R.id.button2TransfersButton);
		btnPayment = v.findViewById(R.id.button3PaymentsTopUps);
		btnContactUs = v.findViewById(R.id.button4ContactUsBtn);
		btnAtm = v.findViewById(R.id.button5AtmLoct);
		btnFollowUs = v.findViewById(R.id.button6FollowUs);
		passitOn=v.findViewById(R.id.btnPassiton);
		username=v.findViewById(R.id.tvUserName);
		iban=v.findViewById(R.id.iban);
		
		btnMyAccount.setOnClickListener(new MyAccountClick());
		btnTransfer.setOnClickListener(new TransferClick());
		btnPayment.setOnClickListener(new PaymentsClick());
		btnContactUs.setOnClickListener(new ContactUsClick());
		btnAtm.setOnClickListener(new ATMClick());
		btnFollowUs.setOnClickListener(new FollowUsClick());

		btnSubmitPassItOn=v.findViewById(R.id.btnSubmitPassItOn);
		btnBackPassItOn=v.findViewById(R.id.btnBackPassItOn);
		txtMobilePassItOn=v.findViewById(R.id.txtMobileNumberPassItOn);
		txtRespPassItOn=v.findViewById(R.id.txtRespPassItOn);
		
		// Both values are read once, when the view is built, from whatever LoginPageActivity
		// stored before this fragment was shown.
		username.setText(LoginPageActivity.userName+ "!");
		iban.setText("IBAN : "+LoginPageActivity.iban);
		passitOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			// Disabled while the form is shown so it cannot be tapped again; both back buttons
			// enable it again.
			passitOn.setEnabled(false);
			viewFlipper.setDisplayedChild(1);
			}
		});
		
		btnSubmitPassItOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile=txtMobilePassItOn.getText().toString();
				// Only the length is checked. An empty field or anything under 11 characters gets
				// an error on the field and nothing is sent: "0300123456" (10 characters) is
				// refused and "03001234567" (11) is sent.
				if(mobile!=null && mobile.length() >= 11){
				RequestParameters rq = new RequestParameters();
				List<NameValuePair> httpParams = rq.PassitOn(mobile);
				// HTTP_ takes the parameter list and this handler; nothing is sent until init() is
				// called below.
				HTTP_ http=	new HTTP_(httpParams, new AsyncHttpResponseHandler(){
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
					}

					@Override
					public void onStart() {
						// A new progress dialog is created on every request start and dismissed
						// in onFinish.
						pd=Utilities.getProgressDialog(getActivity(), "Please wait!", "Processing your request...", 0);
						if (pd!=null) {
							if (!pd.isShowing()) {
								pd.show();
							}
						}    

						super.onStart();
					}

					@Override
					public void onFinish() {
						if (pd!=null) {
							if (pd.isShowing()) {
								pd.dismiss();
							}
						}      
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						// The reply can arrive after the fragment has left its activity. Returning
						// here avoids calling getFragmentManager then, and also skips
						// super.onSuccess.
						if (!isAdded()) {
							return;
						}
						// Any status other than 200 shows the unavailable message without reading
						// the body.
						if(statusCode==200){
							try {
								DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
								try {
									// Makes the parser reject any document that carries a DOCTYPE;
									// on parsers without this feature the exception is swallowed
									// and parsing goes on without it.
									dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
								} catch (ParserConfigurationException ignored) {
									// parser does not support this feature
								}
								DocumentBuilder db=dbf.newDocumentBuilder();
								InputSource is=new InputSource();
								is.setCharacterStream(new StringReader(responseBody));
								Document doc =db.parse(is);
								// The result code is the text of the first child of the first
								// agApp element, so <agApp>00</agApp> gives "00". If parsing
								// fails, the unavailable error is shown and the check below is
								// skipped.
								NodeList nodes = doc.getElementsByTagName("agApp");
								Element element = (Element) nodes.item(0);
								NodeList childNodes = element.getChildNodes();
								response =childNodes.item(0).getTextContent();

							} catch (Exception e) {
								e.printStackTrace();
								getFragmentManager().beginTransaction().add(R.id.mainMenuContainer,new Response_Error__Fragment("Failed!","Sorry we are currently not avilable\nPlease try later.",""),"").addToBackStack("home").commitAllowingStateLoss();
								return;
							}
							// contentEquals compares the whole text, so only an exact "00" counts
							// as success; "000" or " 00" take the error branch.
							if(response.contentEquals("00")){

								String message="You have successfully refer "+mobile+" for Mobile Banking";
								// The success screen is added over mainMenuContainer under back-stack
								// name "tabMenu", the entry its Back pops. commitAllowingStateLoss is
								// used because this callback can arrive after the activity saved its
								// state, where a plain commit would throw.
								getFragmentManager().beginTransaction().add(R.id.mainMenuContainer,new Response_Success_Fragment("Pass It On",message,null),"").addToBackStack("tabMenu").commitAllowingStateLoss();
							}
							else{
								// The error text shown is the result minus its first five
								// characters, so a result of "12345Invalid" shows "Invalid". Error
								// screens go under back-stack name "home".
								getFragmentManager().beginTransaction().add(R.id.mainMenuContainer,new Response_Error__Fragment("Unsuccessful",response.substring(5),""),"").addToBackStack("home").commitAllowingStateLoss();
							}
						}
						else{
							getFragmentManager().beginTransaction().add(R.id.mainMenuContainer,new Response_Error__Fragment("Failed!","Sorry we are currently not avilable\nPlease try later.",""),"").addToBackStack("home").commitAllowingStateLoss();
						}

						super.onSuccess(statusCode, responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						if (!isAdded()) {
							return;
						}
						// The returned message is not used; the text shown below is the same for
						// every status code.
						Util.getHttpCodeMessage(statusCode);
						getFragmentManager().beginTransaction().add(R.id.mainMenuContainer,new Response_Error__Fragment("Failed!","Host not responding.\nplease try later",""),"").addToBackStack("home").commitAllowingStateLoss();
						super.onFailure(statusCode, headers, responseBody, error);
					}

					@Override
					public void onRetry() {
						super.onRetry();
					}
				});
				
				// Starts the request; onStart and onFinish above show and hide pd around it.
				http.init();
				}
				else {
					txtMobilePassItOn.setError("Please Provide Valid Mobile Number");
				}
			}
		});
		btnBackPassItOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the typed number so the form opens empty the next time it is shown.
				txtMobilePassItOn.setText("");
			viewFlipper.setDisplayedChild(0);
			passitOn.setEnabled(true);
			}
		});
		btnRespBackPassItOn=v.findViewById(R.id.btnRespBackPassItOn);
		btnRespBackPassItOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the response text back to "--" before returning to child 0.
				txtRespPassItOn.setText("--");
				viewFlipper.setDisplayedChild(0);
				passitOn.setEnabled(true);
			}
		});
		return v;
	}
	

	/**
	 * The first four menu buttons each add a new TabMenuFragment over mainMenuContainer under
	 * back-stack name "home". They differ only in the fragment tag, from "0" for this one to "3"
	 * for ContactUsClick.
	 */
	class MyAccountClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			getFragmentManager().beginTransaction().add(R.id.mainMenuContainer,new TabMenuFragment(),"0").addToBackStack("home").commitAllowingStateLoss();
		}
	}
	class TransferClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			getFragmentManager().beginTransaction().add(R.id.mainMenuContainer,new TabMenuFragment(),"1").addToBackStack("home").commitAllowingStateLoss();
		}
	}
	class PaymentsClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			getFragmentManager().beginTransaction().add(R.id.mainMenuContainer,new TabMenuFragment(),"2").addToBackStack("home").commitAllowingStateLoss();
		}
	}
	class ContactUsClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			getFragmentManager().beginTransaction().add(R.id.mainMenuContainer,new TabMenuFragment(),"3").addToBackStack("home").commitAllowingStateLoss();
		}
	}
	class ATMClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// ACTION_VIEW on an http URI lets the system choose the app that shows the page.
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.bank-locator.example/atmlocator/mobile/"));                     
			startActivity(intent);
		}
	}
	class FollowUsClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			selectSocialSite(getActivity());
		}
	}

   /**
    * Shows a dialog without a title, built from layout_follow_us and closable by Back or a tap
    * outside. Each of its three rows shows a toast with the site name, opens that site's page with
    * ACTION_VIEW and dismisses the dialog. context is used only for the toasts; the dialog itself
    * is built on getActivity().
    */
   public void selectSocialSite(final Activity context){
	    final Dialog dialog = new Dialog(getActivity());
	    dialog.getWindow().setBackgroundDrawableResource(R.drawable.curved2);
	    // requestWindowFeature has to be called before setContentView, or the platform throws.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView( R.layout.layout_follow_us);
	    dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(true);
	 
	    LinearLayout facebook=dialog.findViewById(R.id.followUsFB);
	    LinearLayout twitter=dialog.findViewById(R.id.followUsTwitter);
	    LinearLayout linkedin=dialog.findViewById(R.id.followUsLinkedIn);
	    
	    facebook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Facebook", Toast.LENGTH_SHORT).show();	
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("https://www.facebook.com/examplebank"));                     
				startActivity(intent);
				dialog.dismiss();
			}
		});
	    twitter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Twitter", Toast.LENGTH_SHORT).show();	
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("https://twitter.com/examplebank"));                     
				startActivity(intent);
				dialog.dismiss();
			}
		});
	    linkedin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Linkedin", Toast.LENGTH_SHORT).show();	
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://www.linkedin.com/groups/Example-Bank-0000000?gid=0000000"));                     
				startActivity(intent);
				dialog.dismiss();
			}
		});
	    dialog.show();   
   	}
	
	/**
	 * Builds the referral query from AgAppHelperMethods.varMobileNo and the field text, passes it
	 * to AgAppHelperMethods.AgAppXMLParser, and returns that method's result as it comes.
	 */
	String[][] sendRequest()
	{
		return AgAppHelperMethods.AgAppXMLParser("/AgMainServlet?messageType=REFER&source="+ AgAppHelperMethods.varMobileNo + "&mobile=" +AgAppHelperMethods.varMobileNo+"&otherAccount=" + txtMobilePassItOn.getText().toString()+"&channel=INTERNET");
	}

	ProgressDialog progressDialog;

	/**
	 * Dismisses progressDialog if it is showing, then opens ErrorScreen with the message in a
	 * Bundle under key "error", stored as the extra "obj".
	 */
	public void showError(String error) 
	{
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Intent errorScreen = new Intent(getActivity(),ErrorScreen.class);
		Bundle errorBundle = new Bundle();
		errorBundle.putString("error", error);
		errorScreen.putExtra("obj", errorBundle);
		startActivity(errorScreen);	

	}


	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (1) :
			if (resultCode == Activity.RESULT_OK) {

				Uri contactData = data.getData();
				String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
				 
				// Asks only for the NUMBER column of the picked row and reads the first row of the
				// result.
				Cursor c = getActivity().getContentResolver().query(contactData, projection, null, null, null);
				c.moveToFirst();
				String contactNumber =c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				c.close();

				// Spaces and dashes are removed before the prefix checks so that the checks can
				// match. For example, "+92 300-1234567" becomes "+923001234567" and then
				// "03001234567".
				if (contactNumber.contains(" ")) {
					contactNumber = contactNumber.replace(" ", "");
				}
			
				contactNumber = contactNumber.trim();
				if (contactNumber.contains("-")) {
					contactNumber = contactNumber.replace("-", "");
				}
				// convert international prefixes to the local leading 0
				if(contactNumber.startsWith("+92")){
					contactNumber = contactNumber.replaceFirst("\\+92", "0");
				}
	            // The checks run in order on the string as already changed, and replaceFirst swaps
	            // only the first match, so "00923001234567" becomes "03001234567".
	            if (contactNumber.startsWith("0092")) {
					contactNumber = contactNumber.replaceFirst("0092", "0");
				}
	            if (contactNumber.startsWith("92")) {
					contactNumber = contactNumber.replaceFirst("92", "0");
				}
				// The number filled in here is checked only by the length test when the user
				// submits.
				txtMobilePassItOn.setText(contactNumber);
			}
			break;
		}
	}

}
