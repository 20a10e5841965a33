/*
 * Handles the SMS Retriever broadcast and ignores every other action. On success it passes a slice
 * of the message text to the listener; on timeout it calls onOTPTimeOut; any other status code is
 * ignored. A listener must be injected before a broadcast arrives.
 */
package com.dalrira.mcblite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtalin.kori.mcb_mobile.SubMenuActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever result and hands the code, cut from the message between
 * SubMenuActivity.startIndex and endIndex, to the injected listener.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

	private OTPListener otpListener;

	public interface OTPListener {
		void onOTPReceived(String otp);

		void onOTPTimeOut();
	}

	public void injectOTPListener(OTPListener otpListener) {
		this.otpListener = otpListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
			switch (status.getStatusCode()) {
				case CommonStatusCodes.SUCCESS:
					String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
					// startIndex and endIndex are strings parsed on every call, and substring's
					// end is exclusive: with start 5 and end 11, six characters are passed. A
					// message shorter than endIndex throws.
					otpListener.onOTPReceived(message.substring(Integer.parseInt(SubMenuActivity.startIndex),
							Integer.parseInt(SubMenuActivity.endIndex)));
					break;
				case CommonStatusCodes.TIMEOUT:
					otpListener.onOTPTimeOut();
					break;
			}
		}
	}
}
