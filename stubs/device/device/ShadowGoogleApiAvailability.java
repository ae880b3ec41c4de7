// Stand-in for the phone's Google Play services (com.google.android.gms.common) for local runs under Robolectric,
// which has none installed: a shadow of GoogleApiAvailability that reports them available. Applied by the device's
// @Config(shadows = ...) and by tests that name it there.
package device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
