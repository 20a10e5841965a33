/*
 * Shows the crash screen for the report that the uncaught-exception handler puts under the "error"
 * extra. It logs the report, then opens a dialog that cannot be cancelled, with a message that
 * depends on whether the report contains the out-of-memory marker text. The report button mails
 * the text and closes the dialog, and the OK button ends the process. If the extra is missing, or
 * building the dialog throws one of the caught errors, the app is restarted into the splash screen
 * instead. Back is ignored, so the dialog's buttons are the only way out.
 */
package com.dalrira.mcblite.CrashHandling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalrira.MailingFunctionality.SendMail;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.SplashScreenActivity;
import com.jakewharton.processphoenix.ProcessPhoenix;

public class ErrorSummaryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_summary);

		// This null check protects only the log call; the lookup below reads the extra again
		// without it.
		if(getIntent().getStringExtra("error") != null){
			Log.e("Error Report",getIntent().getStringExtra("error"));
		}

		try {
			// With no extra, contains is called on null, and the catch then restarts the app
			// instead of showing a dialog. The match is on exact text, so only a report holding
			// that whole substring gets the memory message.
			if(getIntent().getStringExtra("error").contains("Fatal Exception: java.lang.OutOfMemoryError:")){
				crashCustomMessageDialog(ErrorSummaryActivity.this, "Error!", "Insufficient memory available\n Please close some applications and restart this application to Log Back In ").show();
			}else{
				crashCustomMessageDialog(ErrorSummaryActivity.this, "Error!", "Something went wrong. Restart the application").show();
			}

		}catch (NullPointerException  | OutOfMemoryError | IllegalArgumentException | StackOverflowError e){
			// ProcessPhoenix starts a fresh app process that opens the splash screen.
			ProcessPhoenix.triggerRebirth(ErrorSummaryActivity.this, new Intent(ErrorSummaryActivity.this, SplashScreenActivity.class));
		}
		
	}
	/**
	 * Builds the dialog but does not show it; the caller calls show on the result.
	 */
	private Dialog crashCustomMessageDialog(Context context, String title, String message){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_crash_dialog);
		// The dialog fills the screen width, and its height follows the content.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((TextView) dialog.findViewById(R.id.txtMessageNotification)).setText(message);

		Button sendMailButton = dialog.findViewById(R.id.txtButtonReport);
		Button okButton = dialog.findViewById(R.id.textButtonOk);

		// Neither back nor a tap outside closes the dialog, so only its buttons act.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends the process at once, with no normal activity finish.
				System.exit(0);
			}
		});
		sendMailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When there is no report, the button does nothing and the dialog stays open.
				if(getIntent().getStringExtra("error") != null){
					SendMail sm = new SendMail(getApplicationContext(), "crashreports@mail.example", "Mobile Wallet Crash Logs",  getIntent().getStringExtra("error"));
					sm.setGetPersonalContext(ErrorSummaryActivity.this);
					sm.execute();
					dialog.dismiss();
				}
			}
		});
		return dialog;
	}
	/**
	 * The empty override swallows back presses, so the crash screen cannot be left that way.
	 */
	@Override 
	public void onBackPressed(){}

}
