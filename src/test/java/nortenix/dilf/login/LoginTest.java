/*
 * Checks email sign-in from the guest screen against the in-process test backend. Each test opens
 * the sign-in dialog and fills and submits it through logIn. It then inspects the stored
 * preferences, the backend store, the next activity or the alert text. Reads and writes of the
 * store happen inside synchronized blocks on the store object, so they share one monitor with the
 * backend.
 */
package nortenix.dilf.login;

import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import java.util.Collections;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.login.LoginFragment;
import nortenix.dilf.ui.home.profile.CruiseFragment;
import nortenix.dilf.ui.home.wall.WallUserAdapter;
import nortenix.dilf.ui.splash.SplashActivity;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import server.Store;

/** Sign-in with email and password. */
public class LoginTest extends Guest {

    /**
     * Fills both fields before tapping submit, and returns the same dialog view so a test can
     * retry other input on the still-open dialog.
     */
    private View logIn(View d, String email, String password) {
        type(d, R.id.loginFragment_inputEmail, email);
        type(d, R.id.loginFragment_inputPassword, password);
        tap(d, R.id.normal_giris);
        return d;
    }

    /**
     * Starts from the guest screen, taps its login button and returns the root view of the
     * LoginFragment that the tap shows; requireView fails the test if the fragment has no view.
     */
    private View loginDialog() {
        SplashActivity a = guestScreen();
        tap(a.getWindow().getDecorView(), R.id.login);
        return shown(a, LoginFragment.class).requireView();
    }

    @Test
    public void logInStoresTheSessionAndOpensTheDashboard() {
        logIn(loginDialog(), "marc@dilf.test", "marc1234");
        next(DashboardActivity.class);
        SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(app);
        int id;
        // Each session key saved in the preferences must map back to this user's id in the
        // backend: the auth key in auths and the chat key in chatTokens.
        synchronized (backend.store()) {
            id = backend.store().userByEmail("marc@dilf.test").get("id").getAsInt();
            assertEquals(Integer.valueOf(id), backend.store().auths.get(prefs.getString("auth", "")));
            assertEquals(Integer.valueOf(id), backend.store().chatTokens.get(prefs.getString("chat", "")));
            assertFalse(backend.store().users.get(id).has("__push"));   // firebase-iid has no token here
        }
        // The id and the cached user JSON in the preferences must agree with the backend's record.
        assertEquals(id, prefs.getInt("userId", -1));
        assertEquals(id, JsonParser.parseString(prefs.getString("user", "")).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void aProUserIsProFromSignInSoNearbyRow101HasNoPremiumOverlay() {
        // Registers a fresh user, then marks it pro with a future expiry directly in the store
        // before signing in, so the app sees pro status in the sign-in reply itself.
        int pro = TestBackend.register("lpro").get("id").getAsInt();
        synchronized (backend.store()) {
            backend.store().users.get(pro).addProperty("is_pro", true);
            backend.store().users.get(pro).addProperty("pro_expired", "2031-01-01 10:00:00");
        }
        logIn(loginDialog(), Store.str(TestBackend.user(pro), "email"), "lpropass");
        DashboardActivity a = launch(DashboardActivity.class, next(DashboardActivity.class));
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        CruiseFragment f = (CruiseFragment) a.getSupportFragmentManager().findFragmentByTag("cruisefragment");
        // Waits until the nearby tab has loaded at least one user, since the copies below are made
        // from the first one.
        TestBackend.await(() -> f.getUsers() != null && !f.getUsers().isEmpty());
        RecyclerView rv = a.findViewById(R.id.fragmentProfile_rvUserList);
        ((WallUserAdapter) rv.getAdapter()).setUsers(Collections.nCopies(101, f.getUsers().get(0)));
        rv.scrollToPosition(100);
        // Idling after the scroll lets the RecyclerView lay out and bind position 100, so
        // findViewHolderForAdapterPosition returns a holder.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(100).itemView.findViewById(R.id.premium).getVisibility());
    }

    @Test
    public void wrongInputShowsTheCodesOrTheBackendsMessage() {
        View d = loginDialog();
        // An address without a dot after the at sign is refused on the client with the app's
        // "empty" email message. The five-character "marc1" then fails the six-character minimum.
        // Only the third attempt reaches the backend, whose refusal text is shown.
        logIn(d, "marc@dilf", "marc1234");
        assertEquals("The email field is empty", alert());
        logIn(d, "marc@dilf.test", "marc1");
        assertEquals("The password field must be atleast 6 character", alert());
        logIn(d, "marc@dilf.test", "wrongpass");
        assertEquals("Wrong email or password", alert());
        tap(d, R.id.close);
    }
}
