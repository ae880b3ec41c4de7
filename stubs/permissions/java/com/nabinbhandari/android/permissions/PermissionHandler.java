// Stand-in for the Permissions library's PermissionHandler (com.nabinbhandari.android.permissions) for local runs
// under Robolectric: told whether all the checked permissions are granted.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {
    public abstract void onGranted();

    /** Some permissions were refused (or could not be asked for); by default nothing happens. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
