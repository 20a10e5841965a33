/*
 * Stand-in for the library com.nabinbhandari.android.permissions, which no registry serves.
 * Callback of Permissions.check.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    /**
     * Called with the permissions that are not granted; does nothing unless overridden.
     */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
