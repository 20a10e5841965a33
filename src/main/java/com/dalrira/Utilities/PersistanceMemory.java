/*
 * Reads and writes strings in the default SharedPreferences; the constructor sets the static
 * Activity used for writes.
 */
package com.dalrira.Utilities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PersistanceMemory {
    static Activity activity;

    public PersistanceMemory(Activity activity) {
        this.activity = activity;

    }

    public static String getSavedPreferences(String key) {
    	// Reads go through Session.context rather than the field above, so a Session must be
    	// constructed first; an absent key gives null.
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Session.context);
        return sharedPref.getString(key, null);
    }
    public static boolean savePreferences(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // The boolean from commit is not checked; true is returned in every case.
        editor.commit();
        return true;
    }
}
