// Stand-in for Google Play services' fused location provider (com.google.android.gms.location) for local runs under
// Robolectric: a shadow of FusedLocationProviderClient whose requestLocationUpdates() hands the phone's location
// (setLocation(), London until set) to the callback on the given looper, as the first fix of the updates, and keeps
// the callbacks registered until removeLocationUpdates() (listening() counts them). Applied by
// the device's @Config(shadows = ...) and by tests that name it there; its console command is "location <lat> <lng>".
package device;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {
    private static double latitude = 51.5074;
    private static double longitude = -0.1278;
    private static final Set<LocationCallback> callbacks = new HashSet<>();

    /** Where the phone is from now on. */
    public static void setLocation(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    @Resetter
    public static void reset() {
        setLocation(51.5074, -0.1278);
        callbacks.clear();
    }

    /** How many callbacks are registered for updates now. */
    public static int listening() {
        return callbacks.size();
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationResult result = LocationResult.create(Collections.singletonList(fix));
        callbacks.add(callback);
        new Handler(looper).post(() -> callback.onLocationResult(result));
        return Tasks.forResult(null);
    }
}
