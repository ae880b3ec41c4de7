package nortenix.dilf.settings;

import static nortenix.dilf.TestBackend.dashboard;
import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.signUp;
import static nortenix.dilf.TestBackend.tap;
import static nortenix.dilf.TestBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import com.android.billingclient.api.TestPurchases;
import com.google.gson.JsonObject;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.profile.settings.MainSettingsFragment;
import nortenix.dilf.ui.payment.SubscriptionActivity;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.Backend;
import server.Store;

/** The subscription screen, opened from the main settings' premium button. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Built anew for each test, since JUnit 4 makes a new instance of the class for every test
     * method.
     */
    private final Backend backend = TestBackend.start();
    private final SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication());

    /**
     * Counts the store's payment rows whose "user_id" equals id, holding the store's monitor while
     * the stream runs.
     */
    private long payments(int id) {
        synchronized (backend.store()) {
            return backend.store().payments.stream().filter(p -> Store.num(p, "user_id") == id).count();
        }
    }

    /** The dashboard, once its profile refresh has stored the plan; then the subscription screen its settings open. */
    private static SubscriptionActivity subscription(DashboardActivity a, SharedPreferences prefs) {
        // Only "proexpired" is awaited; "ispro" is checked later with a default.
        TestBackend.await(() -> prefs.contains("proexpired"));
        tap(a.findViewById(R.id.ivDashSettings));
        tap(shown(a, MainSettingsFragment.class).requireView().findViewById(R.id.ivPremium));
        // Robolectric records the started intent instead of launching it; this call also consumes
        // it.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), started.getComponent().getClassName());
        // Rebuilds the screen from the very intent the settings sent, so its extras reach it;
        // setup() drives it through create, start and resume.
        return Robolectric.buildActivity(SubscriptionActivity.class, started).setup().get();
    }

    private static String text(SubscriptionActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void anUnpaidPurchaseSaysSoAndTheUserStaysBasic() {
        int id = signUp("basic");
        SubscriptionActivity s = subscription(dashboard(), prefs);
        assertEquals("Basic (Free)", text(s, R.id.tvCurrentPlan));
        tap(s.findViewById(R.id.btnSubscribe));
        // Only the start of the message is fixed, so the rest is not compared.
        assertTrue(text(s, R.id.tvPurchaseStatus).startsWith("The purchase did not go through"));
        assertFalse(user(id).get("is_pro").getAsBoolean());
        assertEquals(0, payments(id));
        // The default is true, so this passes only if the app wrote "ispro" as false.
        assertFalse(prefs.getBoolean("ispro", true));
    }

    @Test
    public void aPaidPurchaseIsReportedAndTheRefreshedProfileMakesTheUserPremium() {
        int id = signUp("premium");
        DashboardActivity a = dashboard();
        SubscriptionActivity s = subscription(a, prefs);
        TestPurchases.setPaid(true);
        try {
            tap(s.findViewById(R.id.btnSubscribe));
            // Both must hold at once: one payment row on the backend and "ispro" written as true
            // (the false default rules out a missing key).
            TestBackend.await(() -> payments(id) == 1 && prefs.getBoolean("ispro", false));
        } finally {
            // Turns paid back off even when the tap or the wait throws.
            TestPurchases.setPaid(false);
        }
        JsonObject u = user(id);
        assertTrue(u.get("is_pro").getAsBoolean());
        String expiry = Store.str(u, "pro_expired");
        // 27L * 86400 is 27 days in seconds (2,332,800); the formatted expiry must sort after the
        // formatted store time plus that span.
        assertTrue(expiry.compareTo(Store.date(backend.store().now() + 27L * 86400)) > 0);
        assertEquals("Welcome to Premium: your subscription runs until " + expiry + ".", text(s, R.id.tvPurchaseStatus));
        // The expiry the app stored must be the backend's own string.
        assertEquals(expiry, prefs.getString("proexpired", null));
        // Reopens settings on the same dashboard, whose labels must now show the refreshed plan.
        tap(a.findViewById(R.id.ivDashSettings));
        TextView type = shown(a, MainSettingsFragment.class).requireView().findViewById(R.id.tvPremiumType);
        assertEquals("Premium", type.getText().toString());
        assertEquals("(" + expiry + ")", ((TextView) shown(a, MainSettingsFragment.class).requireView().findViewById(R.id.tvPremiumDate)).getText().toString());
    }
}
