package com.dalrira.MailingFunctionality;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail by SMTP in the background. The server is taken from the system
 * properties "mcblite.smtp.host" (default localhost) and "mcblite.smtp.port" (default 25).
 */
public class SendMail extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "SendMail";

	private Context context;
	private Activity personalContext;
	private String to, subject, body;
	private boolean sent;

	public SendMail(Context context, String to, String subject, String body) {
		this.context = context;
		this.to = to;
		this.subject = subject;
		this.body = body;
	}

	/**
	 * The activity that is closed once the result is shown as a Toast; without one nothing is
	 * shown.
	 */
	public void setGetPersonalContext(Activity personalContext) {
		this.personalContext = personalContext;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", System.getProperty("mcblite.smtp.host", "localhost"));
			props.put("mail.smtp.port", System.getProperty("mcblite.smtp.port", "25"));
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(to));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
			message.setSubject(subject);
			message.setText(body);
			Transport.send(message);
			sent = true;
		} catch (Exception e) {
			Log.e(TAG, "Mail not sent", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (personalContext != null) {
			Toast.makeText(context, sent ? "Report sent" : "Report could not be sent", Toast.LENGTH_SHORT).show();
			personalContext.finish();
		}
	}
}
