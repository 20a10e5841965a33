/*
 * Takes over uncaught throwables. For each one it writes the stack trace and the device and
 * firmware fields from Build into one text report, starts the crash summary activity in a new task
 * with that report under the "error" extra, and then ends the process. The activity passed in is
 * used only to build and start the intent. An exception while building or starting is swallowed,
 * and the process still exits.
 */
package com.dalrira.mcblite.CrashHandling;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UnknownExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity myContext;
    /**
     * A plain newline, whatever line separator the platform uses.
     */
    private final String LINE_SEPARATOR = "\n";
	
	public UnknownExceptionHandler(final Activity context)
	   {
	     myContext = context;
	   }
	
	public void uncaughtException(Thread thread, Throwable exception) {
		try {
			
		       StringWriter stackTrace = new StringWriter();
		       // Printing into a StringWriter captures the full trace, including any "Caused by"
		       // chains, as one string.
		       exception.printStackTrace(new PrintWriter(stackTrace));

		       //get device info
		       final String brand = Build.BRAND;
		       final String device = Build.DEVICE;
		       final String model = Build.MODEL;
		       final String id = Build.ID;
		       final String product = Build.PRODUCT;

		       // SDK is the API level as a string.
		       final String sdk = Build.VERSION.SDK;
		       final String release = Build.VERSION.RELEASE;
		       final String incremental = Build.VERSION.INCREMENTAL;
		       final String stackTraceString = stackTrace.toString();

		       
		       Intent intent = new Intent(myContext, ErrorSummaryActivity.class);
		       // NEW_TASK together with CLEAR_TASK opens the summary in a new task and removes the
		       // activities left from the crashed one.
		       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		       intent.putExtra("error", "************ ERROR REPORT ************"+
		       LINE_SEPARATOR+LINE_SEPARATOR+LINE_SEPARATOR+LINE_SEPARATOR+LINE_SEPARATOR+
		       "************ DEVICE INFORMATION ***********"+ LINE_SEPARATOR+
		       "Brand: "+brand+LINE_SEPARATOR+
		       "Device: "+device+LINE_SEPARATOR+
		       "Model: "+model+LINE_SEPARATOR+
		       "Id: "+id+LINE_SEPARATOR+
		       "Product: "+product+LINE_SEPARATOR+
		       "App Version: "+"4.2.0" +LINE_SEPARATOR+
		       LINE_SEPARATOR+"************ FIRMWARE ************"+LINE_SEPARATOR+
		       "SDK: "+sdk+LINE_SEPARATOR+
		       "Release: "+release+LINE_SEPARATOR+
		       "Incremental: "+incremental+LINE_SEPARATOR+
		       "************ CAUSE OF ERROR ************"+LINE_SEPARATOR+LINE_SEPARATOR+stackTraceString);
		       
		       myContext.startActivity(intent);
		       
		   }
		   catch(Exception e) {
		   }
		   // Runs after the start request, and also after a swallowed exception, so the crashed
		   // process never keeps running.
		   System.exit(0);
	    }	
	
}
