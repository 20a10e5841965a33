/*
 * Static helpers for Activity screens: progress and alert dialogs, a date picker that writes into
 * an EditText and records chosen years, query-string building, field reset, keyboard hiding and
 * formatting of amounts given in minor units. The progress dialog is one shared instance toggled
 * on and off, and the year fields are shared state changed by date picker callbacks.
 */
package com.dalrira.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.List;

public class Utilities {
    /**
     * One shared dialog, built on the Activity passed in and dropped once dismissed, so the next
     * call builds it on its own Activity.
     */
    static ProgressDialog pd;
    public static int dateOfBirth_Year = 1990;
    public static int CNICIssueDate_Year = 2008;
    public static int CNICExpirDate_Year = 2014;

    /**
     * Each call flips the state: the first builds and shows the dialog, the next dismisses it and
     * clears pd, so calls must come in pairs.
     */
    public static void toggleProgress(Activity activity) {
        if (pd == null) {
            pd = getProgressDialog(activity, "Please wait!", "Processing your request...", 0);
        }
        if (pd != null && !pd.isShowing()) {
            pd.show();
        } else if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }

    }

    //used for making popup dialog
    public static AlertDialog alert(final boolean cancelActivity,final Context context, String title, String msg) {
        // Back and outside touch cannot close this dialog; only OK does, and when cancelActivity
        // is true it also finishes the context, which must then be an Activity or the cast throws.
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.setInverseBackgroundForced(false);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            	if(cancelActivity){
            		((Activity)context).finish();
            	}
                
            }
        });
        return alert;
    }
    
    /**
     * Like the alert above, but OK always finishes the context Activity before cancelling the
     * dialog.
     */
    public static AlertDialog alertClose(final Context context, String title, String msg) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.setInverseBackgroundForced(false);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	((Activity)context).finish();
            	dialog.cancel();
            }
        });
        return alert;
    }

    /**
     * Only outside touch is blocked here; back still closes it, and OK has an empty listener and
     * relies on the button's own dismissal.
     */
    public static AlertDialog alert(Context context, String title, String msg) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return alert;
    }

    public static ProgressDialog getProgressDialog(Context context, String title, String msg, int icon) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setTitle(title);
        pd.setMessage(msg);
        pd.setCancelable(false);
        // An icon of 0 means no icon is set.
        if (icon != 0) {
            pd.setIcon(icon);
        }

        return pd;

    }

    static final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        }
    };
    /**
     * Matches ignoring case and returns the first hit; no match also returns 0, so {"A","B"} with
     * "x" gives 0, the same as with "a".
     */
    public static int getIndexOfValueFromArray(String[] arr, String key) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equalsIgnoreCase(key))
                return i;
        }
        return 0;
    }
    /**
     * Opens on 1 January of the given year, since month argument 0 is January.
     */
    public static DatePickerDialog selectDateDialog(Context context, final EditText dateOfBirth, final String title, int year) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from 0, hence the +1; 5 March 1990 is written as
                // "5/3/1990", with no padding.
                dateOfBirth.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                // The title, compared ignoring case, picks which shared year field takes the
                // chosen year; any other title changes none.
                if (title.equalsIgnoreCase("Date Of Birth")) {
                    dateOfBirth_Year = year;
                }
                if (title.equalsIgnoreCase("CNIC Issue Date")) {
                    CNICIssueDate_Year = year;
                }
                if (title.equalsIgnoreCase("CNIC Expiry Date")) {
                    CNICExpirDate_Year = year;
                }
            }
        }, year, 0, 1);
        datePickerDialog.setTitle(title);
        return datePickerDialog;
    }
    /**
     * An empty list gives "?"; a=1 and b=2 give "?a=1&b=2". Names are appended as given, values
     * URL-encoded.
     */
    public static String getHttpQueryString(List<NameValuePair> params) {

        String uri = "?";

        String seperator="";
        for (NameValuePair param : params) {

            uri += seperator;

            uri += param.getName() + "=" + Uri.encode(param.getValue());

            seperator = "&";

        }
        return uri;
    }
    /**
     * Every field must be non-null; an empty call does nothing.
     */
    public static void resetField(EditText... fields) {
        for (int i = 0; i < fields.length; i++){
        	fields[i].setText(""); 
        }
        
    }
    
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Whole-number input is read as minor units and divided by 100: "12345" gives 123 and 45, so
     * "123.45", and "1234567" gives "12,345.67". The sign is dropped, so "-250" gives "2.50".
     */
    public static String convertToMajorMinorCurrency(String amountStr) {
        double major;
        amountStr = amountStr.trim();
        try {
            Integer amtInPaisa = Integer.parseInt(amountStr);
            if (amtInPaisa < 0) {
                amtInPaisa = amtInPaisa * -1;
            }

            Integer majorFormedOfPaisa = (amtInPaisa/100);
            Integer remainingMinor = (amtInPaisa%100);

            // The zero pad turns 5 minor units into "0.05" instead of "0.5"; the pattern
            // "#,###.00" requires no integer digit, so this prints as ".05".
            major = Double.parseDouble(majorFormedOfPaisa + "." + (remainingMinor<10?"0"+remainingMinor:remainingMinor));
        } catch (NumberFormatException exception) {
            // Input that is not an int, such as "12.5", is taken as major units and shows as
            // "12.50"; text that is no number at all throws NumberFormatException from here.
            major = Double.parseDouble(amountStr);
            if (major < 0)
                major = major * -1;
        }
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        return formatter.format(major);
    }
    
    private static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(),null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 101);
    }
}
