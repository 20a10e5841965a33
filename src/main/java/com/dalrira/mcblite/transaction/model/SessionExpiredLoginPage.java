/*
 * Presents a mobile-number and PIN form for signing in again and, on a valid entry, sends a login
 * request on a worker thread. The login click checks lengths, copies the entries into
 * AgAppHelperMethods, disables the button, freezes the orientation and shows a progress dialog
 * before starting the thread. postLoginData posts message 1 to handler so the button is re-enabled
 * on the main thread. It then either stores the parsed response in
 * AgAppHelperMethods.updatedMenuResponse and finishes, or opens ErrorScreen through showError. The
 * Back key returns to LoginPageActivity with an EXIT extra set.
 */
package com.dalrira.mcblite.transaction.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.LoginPageActivity;

public class SessionExpiredLoginPage extends Activity {

	
	EditText mobile,pin;
	Button btnLogin, btnClear;
	/**
	 * Written from the fields on every login click before the length checks, so these can also
	 * hold rejected input.
	 */
	public static String smsmobileno;
	public static String pinnumber;
	/**
	 * Parsed server reply; postLoginData reads the status code at row 1, column 1.
	 */
	String[][] xmlRespone = null;
	ImageView myImageView;
	Animation myAnimation;
	public static String item;
	Spinner sp;
	
	ProgressDialog progressDialog;
	/**
	 * Built with the looper of the constructing thread, the main one for an activity, so the
	 * worker thread can re-enable the login button through it.
	 */
	Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				
				if (msg.what==1)
				{

					btnLogin.setEnabled(true);
				}
				super.handleMessage(msg);
			}
		};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_login_page);
		 
		
	
		// An EXIT extra of true closes this page; finish only schedules that, so the setup below
		// still runs in this call.
		boolean exit = getIntent().getBooleanExtra("EXIT", false);
		  
		if (exit) { 
		finish(); 
		} 
		
		// Set before any request; after the request, postLoginData treats a false value as the
		// host not responding.
		AgAppHelperMethods.flag=true;
		
		mobile = findViewById(R.id.txtMobileNo);
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(11);
		mobile.setFilters(filterArray);
		mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		pin = findViewById(R.id.txtPinNo);
		InputFilter[] filterArray1 = new InputFilter[1];
		filterArray1[0] = new InputFilter.LengthFilter(4);
		pin.setFilters(filterArray1);
		pin.setInputType(InputType.TYPE_CLASS_NUMBER);
		pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
		cleartext();
				
		btnLogin = findViewById(R.id.button1LoginBtn);
		
	
		
		TextView aboutus = findViewById(R.id.textView9AboutUs);
		aboutus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.wallet-portal.example/lite/faqs"));
		         startActivity(browserIntent);				
				
			}
		});	
		
	
		
		TextView atmlocator = findViewById(R.id.textView10AtmLocator);
		atmlocator.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.wallet-portal.example/atmlocator/handset/"));
		         startActivity(browserIntent);				
				
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				
				smsmobileno = mobile.getText().toString();
				pinnumber = pin.getText().toString();
				
				// With the caps set in onCreate, only an 11-digit number and a 4-digit PIN get
				// past these checks: a 10-digit number shows the toast, 11 digits moves on to the
				// PIN check.
				if(mobile.getText().length() < 11 )
				{
					Toast.makeText(SessionExpiredLoginPage.this, "Please provide a valid Mobile Number / User Name and PIN combination.",Toast.LENGTH_LONG).show();
				}
				else if(pin.getText().length() < 4 )
				{
					Toast.makeText(SessionExpiredLoginPage.this, "Please provide a valid Mobile Number / User Name and PIN combination.",Toast.LENGTH_LONG).show();
				}
				else
				{

					AgAppHelperMethods.varMobileNo = mobile.getText().toString();
					AgAppHelperMethods.varPinNo = pin.getText().toString();
					
					// Stays off until postLoginData sends message 1, so a second login cannot
					// start while one is in flight.
					btnLogin.setEnabled(false);
					
					mLockScreenRotation();
					
					progressDialog = AgAppHelperMethods.getProgressDialog(SessionExpiredLoginPage.this);
					progressDialog.show();
					// The request runs off the main thread; the dialog is dismissed whether
					// postLoginData returns or throws.
					Thread thread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{

							try
							{
								postLoginData();
								if(progressDialog.isShowing())
									progressDialog.dismiss();
							}
							catch (Exception e) 
							{
								if(progressDialog.isShowing())
									progressDialog.dismiss();
								
							}
							
						}
					});
					thread.start();
				}
		
				
			}
		});
}
	

	/**
	 * Pins the requested orientation to the current one so the screen does not turn while the
	 * request runs; any other orientation value leaves the request unchanged.
	 */
	private void mLockScreenRotation() {
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}

	}

	

	
	public void postLoginData()
	{
				
		// The mobile number is sent as both mobile and source, and the PIN is passed through
		// AgAppHelperMethods.getPIN first.
		xmlRespone = AgAppHelperMethods.AgAppXMLParser("/AgMainServlet?messageType=LOG&pin="+AgAppHelperMethods.getPIN(pin.getText().toString())+"&mobile="+mobile.getText().toString()+"&source="+mobile.getText().toString()+"&channel=INTERNET");
		 // Sent before the result is checked, so the button comes back on success and failure
		 // alike.
		 handler.sendEmptyMessage(1);
		 
		 if (AgAppHelperMethods.flag == false) 
			{
				showError("Host not responding. Please try again later.");
			}				
			else
			{
				// "00" means success; any other code is turned into a message by
				// AgAppHelperMethods.getStatus and shown through showError.
				if(xmlRespone[1][1].equals("00"))
				{
					if(progressDialog.isShowing())
							progressDialog.dismiss();
					AgAppHelperMethods.updatedMenuResponse = xmlRespone;
					finish();
				}
				else
				{
					showError(AgAppHelperMethods.getStatus(xmlRespone[1][1]));
				}
			}
	}
	
	@Override
	public void onAttachedToWindow() {
	    // Only platforms before 4.0 let an app window take the keyguard type (to catch HOME); later
	    // ones refuse a type change once the window is added.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	        this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
	    super.onAttachedToWindow();
	}
	 
	    /** Emergency exit */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	      if (keyCode == KeyEvent.KEYCODE_HOME) {
	            
	            Toast toast = Toast.makeText(getApplicationContext(),"Emergency Exit",Toast.LENGTH_LONG);
	            toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
	            toast.show();
	            return true;
	      }
			  else if (keyCode == KeyEvent.KEYCODE_BACK) {
			  
			  // Returns to LoginPageActivity with activities above it cleared and closes this
			  // page; the key is still passed to super afterwards.
			  Intent i = new Intent(this, LoginPageActivity.class); 
			  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			  i.putExtra("EXIT", true); 
			  startActivity(i); 
			  finish(); 
			  
			  }
	      return super.onKeyDown(keyCode, event);
	    }
	
	public void cleartext()
	{
		pin.setText("");
		mobile.setText("");
	}
	
/**
 * Dismisses any showing progress dialog and opens ErrorScreen with the message under key "error"
 * in a Bundle passed as extra "obj"; this page stays open beneath it.
 */
public void showError(String resp) 
	{    
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		
		Intent iError = new Intent(getApplicationContext(), ErrorScreen.class);
		Bundle b = new Bundle();
		b.putString("error", resp);
		iError.putExtra("obj", b);
		startActivity(iError);
		
	}
}
