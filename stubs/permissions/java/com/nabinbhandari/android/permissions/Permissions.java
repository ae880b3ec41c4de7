// Stand-in for the Permissions library (com.nabinbhandari.android.permissions) for local runs under Robolectric:
// granted permissions go straight to onGranted; missing ones are requested through the hosting FragmentActivity
// (a small headless fragment receives the answer), and onDenied is called when they stay refused.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class Permissions {
    private static final String FRAGMENT_TAG = "permissions-request";

    /** Options of the real library (dialog texts); none are used here. */
    public static class Options {
    }

    public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler) {
        ArrayList<String> missing = missing(context, permissions);
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        FragmentActivity activity = activityOf(context);
        if (activity == null || activity.getSupportFragmentManager().isStateSaved()) {
            handler.onDenied(context, missing);
            return;
        }
        RequestFragment request = new RequestFragment();
        request.handler = handler;
        request.permissions = missing.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction().add(request, FRAGMENT_TAG).commitNow();
    }

    static ArrayList<String> missing(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        return missing;
    }

    private static FragmentActivity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) return (FragmentActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks for the permissions once it is attached, reports the answer, and removes itself. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 4721;
        PermissionHandler handler;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (handler == null) finish(); // recreated without its caller: nobody to answer
            else requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            if (requestCode != REQUEST_CODE || handler == null) return;
            Context context = requireContext();
            ArrayList<String> denied = missing(context, permissions);
            if (denied.isEmpty()) handler.onGranted();
            else handler.onDenied(context, denied);
            finish();
        }

        private void finish() {
            handler = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
