/*
 * Returns a device identifier cached in preferences under "IMEI": on the first call it stores a
 * random UUID on Android 10 and newer, or, on older versions, the TelephonyManager device ID once
 * READ_PHONE_STATE is granted.
 */
package com.dalrira.Utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.UUID;

public class Telephony {
	
	@SuppressLint("MissingPermission")
	public static String getdID(Context context){
		// An empty stored string counts as missing, just like null.
		String deviceID = PersistanceMemory.getSavedPreferences("IMEI");
		if(deviceID == null || deviceID.equalsIgnoreCase("") ){
			// Q is API 29; from there on the saved UUID is read back, so later calls return the
			// same value.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				PersistanceMemory.savePreferences("IMEI", UUID.randomUUID().toString());
				deviceID = PersistanceMemory.getSavedPreferences("IMEI");

			}else{
				final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				
				Permissions.check(context, new String[]{Manifest.permission.READ_PHONE_STATE},
				         "Phone state permission is required to register your device", new Permissions.Options()
				                 .setSettingsDialogTitle("Warning!").setRationaleDialogTitle("Info"),
				                 new PermissionHandler() {
				             @Override
				             public void onGranted() {
				            	 PersistanceMemory.savePreferences("IMEI", telephonyManager.getDeviceId());
				             }

				             @Override
				             public void onDenied(Context context, ArrayList<String> deniedPermissions) {
				                 super.onDenied(context, deniedPermissions);
				             }
				         });
				        
				// Reads whatever has been saved by the time Permissions.check returns; if
				// onGranted has stored nothing yet, this is null and the next call asks again.
				deviceID = PersistanceMemory.getSavedPreferences("IMEI");
			}
		}
		return deviceID;
	}

}
