// Stand-in for the Ask permission library (com.vistrav.ask) for local runs under Robolectric: asks the activity for
// the permissions it does not hold yet, first explaining why (the rationales) when Android says an explanation is due.
// The answer goes to the activity's own onRequestPermissionsResult.
package com.vistrav.ask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Ask {
    private static final int REQUEST_CODE = 4722;
    private final Activity activity;
    private String[] permissions = new String[0];
    private String[] rationales = new String[0];

    private Ask(Activity activity) {
        this.activity = activity;
    }

    public static Ask on(Activity activity) {
        return new Ask(activity);
    }

    public Ask forPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Ask withRationales(String... rationales) {
        this.rationales = rationales;
        return this;
    }

    public void go() {
        List<String> missing = new ArrayList<>();
        boolean explain = false;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) continue;
            missing.add(p);
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
        }
        if (missing.isEmpty()) return;
        String[] request = missing.toArray(new String[0]);
        if (explain && rationales.length > 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(TextUtils.join("\n", rationales))
                    .setPositiveButton(android.R.string.ok, (d, w) -> ActivityCompat.requestPermissions(activity, request, REQUEST_CODE))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
        }
    }
}
