/*
 * Keeps one Activity in a static field; each construction with a non-null Activity replaces it,
 * and get() returns it.
 */
package com.dalrira.Utilities;

import android.app.Activity;

public class ApplicationContext {
    private static Activity context;
    public ApplicationContext(Activity context) {
        if(context!=null)
        ApplicationContext.context = context;
    }

    public static Activity get(){
    	return context;
    }
}
