package nortenix.dilf.firebase;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * IntentService runs onHandleIntent on one worker thread, named "TokenRegistration", and handles
 * queued intents one at a time.
 */
public class RegistrationIntentService extends IntentService {
    Intent registrationComplete;

    public RegistrationIntentService() {
        super("TokenRegistration");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        registrationComplete = new Intent(registrationComplete);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
}
