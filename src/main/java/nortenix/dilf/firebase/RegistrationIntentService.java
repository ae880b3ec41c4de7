/*
 * Runs on IntentService's worker thread: it reads the stored "token" and "auth" preferences and,
 * only when both exist, passes them with the new token from the intent's "token" extra to
 * UserInteractor.updatePush.
 */
package nortenix.dilf.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import nortenix.dilf.data.remote.interactor.UserInteractor;
import nortenix.dilf.util.UtilitySharedPreferences;

public class RegistrationIntentService extends IntentService {
    Intent registrationComplete;

    public RegistrationIntentService() {
        super("TokenRegistration");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The refreshed push token reaches the backend for a signed-in user.
        SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(this);
        String token = prefs.getString("token", null);
        String auth = prefs.getString("auth", null);
        if (token != null && auth != null) {
            UserInteractor.INSTANCE.updatePush(token, auth, intent.getStringExtra("token"));
        }

        // Sent whether or not the update call ran, so listeners are told even when either
        // preference is missing.
        registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
}
