/*
 * Activity that shows an error text passed in its launching intent and checks, when the user
 * leaves, whether the session has expired. The constructor stamps both TimeCalculation times with
 * the current time. The back button and back key refresh timeEnd and ask
 * TimeCalculation.isSessionExpired: if it has expired, they show a toast and open the login
 * screen, otherwise they just finish. The home key instead opens the login screen with an EXIT
 * extra.
 */
package com.dalrira.mcblite.transaction.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.LoginPageActivity;

import java.util.Date;

public class ErrorScreen extends Activity {
	String error;

	public ErrorScreen() {
		TimeCalculation.timeStart = new Date();
		TimeCalculation.timeEnd = new Date();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_screen);
		TextView error_msg = findViewById(R.id.error_Message);
		Button back = findViewById(R.id.backbtn);

		// The intent must carry a Bundle under "obj", otherwise bundle is null and onCreate
		// throws; getString returns null when "error" is absent.
		Bundle bundle = getIntent().getBundleExtra("obj");
		error = bundle.getString("error");
		error_msg.setText(error);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimeCalculation.timeEnd = new Date();
				if (TimeCalculation.isSessionExpired()) {
					Context context = getApplicationContext();
					Toast.makeText(context, "Your session has been expired!", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(ErrorScreen.this, LoginPageActivity.class);
					// CLEAR_TOP removes any activities above an existing login activity in the
					// task instead of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else
					finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Context context = getApplicationContext();
			Toast.makeText(context, "Emergency Exit", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(ErrorScreen.this, LoginPageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TimeCalculation.timeEnd = new Date();
			if (TimeCalculation.isSessionExpired()) {
				Context context = getApplicationContext();
				Toast.makeText(context, "Your session has been expired!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(ErrorScreen.this, LoginPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else
				finish();
		}

		// Only the home key is consumed; back events still reach the superclass after the checks
		// above.
		return super.onKeyDown(keyCode, e);
	}
}
