/*
 * Static UI and formatting helpers: builders for alert and progress dialogs, a URL query-string
 * builder, a date picker that writes into an EditText and records chosen years in shared static
 * fields, a case-insensitive array lookup and a currency formatter. Each dialog builder returns
 * its dialog unshown, leaving show() to the caller.
 */
package com.dalrira.mcblite.transaction.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.NameValuePair;

public class Utilities {

	/**
	 * Neither back nor an outside touch cancels it; OK cancels and, when finishActivityOnOK is
	 * true, finishes context, which must then be an Activity for the cast.
	 */
	public static AlertDialog alert(final boolean finishActivityOnOK,
			final Context context, String title, String message) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setInverseBackgroundForced(false);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (finishActivityOnOK) {
					((Activity) context).finish();
				}
			}
		});

		return alertDialog;
	}

	/**
	 * OK finishes context on every press, so it must be an Activity; back and outside touches
	 * cannot close this dialog.
	 */
	public static AlertDialog alertClose(final Context context, String title,
			String message) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setInverseBackgroundForced(false);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
				dialog.cancel();
			}
		});

		return alertDialog;
	}

	/**
	 * Only outside touches are blocked, so back still closes it; OK does nothing beyond the
	 * button's own dismissal.
	 */
	public static AlertDialog alert(final Context context, String title,
			String message) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return alertDialog;
	}

	public static ProgressDialog getProgressDialog(Context context,
			String title, String message, int iconid) {
		ProgressDialog dialog = new ProgressDialog(context);

		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		// An iconid of 0 means no icon is set.
		if (iconid != 0)
			dialog.setIcon(iconid);
		return dialog;

	}

	/**
	 * Values are Uri-encoded but names are not: pairs (a, "x y") and (b, 1) give "?a=x%20y&b=1",
	 * and an empty list gives "?".
	 */
	public static String getHttpQueryString(List<NameValuePair> nameValuePairs) {
		String queryString = "?";

		String seperator = "";
		for (NameValuePair nameValuePair : nameValuePairs) {
			queryString += seperator + nameValuePair.getName() + "="
					+ Uri.encode(nameValuePair.getValue());
			seperator = "&";
		}

		return queryString;
	}

	/**
	 * Last year picked for each field through selectDateDialog; these starting values hold until a
	 * pick with a matching title.
	 */
	public static int dateOfBirth_Year = 1990;
	public static int CNICIssueDate_Year = 2008;
	public static int CNICExpirDate_Year = 2014;

	public static DatePickerDialog selectDateDialog(final Context context,
			final EditText dateOfBirth, final String title,
			final int currentYear) {
		// Opens on 1 January of currentYear; the title, compared ignoring case, picks which static
		// year field, if any, receives the chosen year.
		DatePickerDialog datePickerDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months count from 0, hence the +1; nothing is zero-padded, so
						// 5 March 1990 reads "5/3/1990".
						dateOfBirth.setText(dayOfMonth + "/"
								+ (monthOfYear + 1) + "/" + year);

						if (title.equalsIgnoreCase("Date Of Birth"))
							dateOfBirth_Year = year;

						if (title.equalsIgnoreCase("CNIC Issue Date"))
							CNICIssueDate_Year = year;

						if (title.equalsIgnoreCase("CNIC Expiry Date"))
							CNICExpirDate_Year = year;

					}
				}, currentYear, 0, 1);
		datePickerDialog.setTitle(title);
		return datePickerDialog;
	}

	static final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

		}
	};

	/**
	 * Returns the first index whose entry equals value ignoring case; no match also returns 0, the
	 * same result as a hit at index 0.
	 */
	public static int getIndexOfValueFromArray(String[] array, String value) {

		int i;
		for (i = 0; i < array.length; i++) {
			if (array[i].equalsIgnoreCase(value)) {
				return i;
			}

		}
		return 0;

	}

	

/**
 * Integer text is taken as minor units with its sign dropped: "12345" splits into 123 and 45 and
 * formats as "123.45", "-250000" gives "2,500.00", and "5" gives ".05" because the pattern has no
 * required whole digit. Other numeric text such as "12.5" is parsed as a plain double, giving
 * "12.50" with no division, and non-numeric text throws NumberFormatException from the catch.
 */
static String convertToMajorMinorCurrency(String source) {
		
		source = source.trim();
		double _value = 0.00;
		DecimalFormat decimalFormat = null;
		
		Integer value = null;
		try {
			value = Integer.parseInt(source);
			if(value<0)
				value *= -1;
		
			Integer majorPart = value / 100;
			Integer minorPart = value % 100;
			
			// minor part always takes two digits
			String minorText = minorPart < 10 ? "0" + minorPart : String.valueOf(minorPart);
			
			_value = Double.parseDouble(majorPart+"."+minorText);
			
		} catch (NumberFormatException e) {
			
			_value = Double.parseDouble(source);
			_value = _value<0?_value*-1:_value;
			
		}
		decimalFormat = new DecimalFormat("#,###.00");
		
		
		return decimalFormat.format(_value);
		
		
	}

}
