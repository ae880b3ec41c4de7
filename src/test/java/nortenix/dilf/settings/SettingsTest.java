/*
 * Tests the settings area reached from the dashboard's settings icon. This covers main settings
 * with its plan, online toggle, store link and logout, and the settings menu's privacy, blocked
 * users, change password and about screens. fromMenu walks from main settings to the settings menu
 * and on to one of its buttons, and shown returns the fragment that ends up displayed. Backend
 * state is set or read under the store's monitor. progressShown lets tests check that no progress
 * dialog is left open after a reply. Other tests check that cached lists are cleared between users
 * and that a reply arriving after the screen is gone causes no crash.
 */
package nortenix.dilf.settings;

import static nortenix.dilf.TestBackend.dashboard;
import static nortenix.dilf.TestBackend.dialogShows;
import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.signUp;
import static nortenix.dilf.TestBackend.tap;
import static nortenix.dilf.TestBackend.texts;
import static nortenix.dilf.TestBackend.user;
import static nortenix.dilf.TestBackend.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.gson.JsonObject;
import io.paperdb.Paper;
import java.util.ArrayList;
import java.util.List;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.event.UserSettingEvent;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.login.PreRegisterActivity;
import nortenix.dilf.ui.home.profile.settings.AboutDILFFragment;
import nortenix.dilf.ui.home.profile.settings.BlockedUsersFragment;
import nortenix.dilf.ui.home.profile.settings.ChangePasswordFragment;
import nortenix.dilf.ui.home.profile.settings.DilfSettingsFragment;
import nortenix.dilf.ui.home.profile.settings.MainSettingsFragment;
import nortenix.dilf.ui.home.profile.settings.PrivacySettingsFragment;
import nortenix.dilf.ui.splash.SplashActivity;
import nortenix.dilf.util.RxBus;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.Backend;
import server.Store;

/** The account hub and the settings screens, reached from the dashboard's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A fresh backend for each test instance.
     */
    private final Backend backend = TestBackend.start();
    private final SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication());

    /**
     * Tapping the dashboard settings icon shows MainSettingsFragment, which is returned.
     */
    private static MainSettingsFragment mainSettings(DashboardActivity a) {
        tap(a.findViewById(R.id.ivDashSettings));
        return shown(a, MainSettingsFragment.class);
    }

    /** The settings menu, one of its buttons tapped: the screen it opens. */
    private static <T extends androidx.fragment.app.Fragment> T fromMenu(DashboardActivity a, int button, Class<T> type) {
        // Goes two screens deep: main settings' Settings button shows DilfSettingsFragment, whose
        // given button then shows the fragment of the requested type.
        tap(mainSettings(a).requireView().findViewById(R.id.btnSettings));
        tap(shown(a, DilfSettingsFragment.class).requireView().findViewById(button));
        return shown(a, type);
    }

    /**
     * The cast holds only when the latest dialog is a SweetAlertDialog, as for the logout and
     * unblock dialogs.
     */
    private static SweetAlertDialog latestAlert() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Checks every dialog shown so far, since the latest may be another alert. It counts only a
     * progress-type SweetAlertDialog that is still showing.
     */
    private static boolean progressShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE && d.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void mainSettingsShowsTheUserAndPlanTogglesOnlineOpensTheStoreAndLogsOut() {
        int id = signUp("main");
        DashboardActivity a = dashboard();
        View v = mainSettings(a).requireView();
        assertEquals(Store.str(user(id), "username"), ((TextView) v.findViewById(R.id.tvUsername)).getText().toString());
        // A freshly signed-up user is not pro, so the plan reads Basic and Free.
        assertEquals("Basic", ((TextView) v.findViewById(R.id.tvPremiumType)).getText().toString());
        assertEquals("(Free)", ((TextView) v.findViewById(R.id.tvPremiumDate)).getText().toString());

        assertEquals("online", Store.str(user(id), "online_status"));
        // Going offline is stored on the backend and swaps the icons; the progress dialog must be
        // closed once the reply has arrived.
        tap(v.findViewById(R.id.ivGoOffline));
        TestBackend.await(() -> v.findViewById(R.id.ivGoOnline).getVisibility() == View.VISIBLE);
        assertEquals("offline", Store.str(user(id), "online_status"));
        assertEquals(View.GONE, v.findViewById(R.id.ivGoOffline).getVisibility());
        assertFalse(progressShown());
        tap(v.findViewById(R.id.ivGoOnline));
        // Going online is awaited through the online_status preference, then checked in the store.
        TestBackend.await(() -> "online".equals(prefs.getString("online_status", null)));
        assertEquals("online", Store.str(user(id), "online_status"));

        // The store icon fires a VIEW intent for the store page.
        tap(v.findViewById(R.id.ivdilfStore));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://www.party-shop.example/store.html", store.getDataString());

        // Logout asks for confirmation first. Confirming removes auth, user and userId from the
        // preferences, finishes the dashboard and starts the splash screen.
        tap(v.findViewById(R.id.ivLogout));
        assertTrue(dialogShows("Are you sure you want to logout?"));
        tap(latestAlert().getButton(SweetAlertDialog.BUTTON_CONFIRM));
        assertNull(prefs.getString("auth", null));
        assertNull(prefs.getString("user", null));
        assertFalse(prefs.contains("userId"));
        assertTrue(a.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterLogoutTheNextUserSeesNoneOfTheLastUsersCachedLists() {
        // Paper's cache is emptied first, so the only cached lists are the ones the first user's
        // dashboard writes.
        Paper.book().destroy();
        TestBackend.signIn("marc@dilf.test", "marc1234");
        DashboardActivity a = dashboard();
        // A visible llDilfdYou section shows that the first user's lists have loaded and been
        // cached.
        TestBackend.await(() -> a.findViewById(R.id.llDilfdYou).getVisibility() == View.VISIBLE);
        tap(mainSettings(a).requireView().findViewById(R.id.ivLogout));
        tap(latestAlert().getButton(SweetAlertDialog.BUTTON_CONFIRM));
        TestBackend.signIn("pierre@dilf.test", "pierre1234");
        DashboardActivity next;
        synchronized (backend.store()) {
            // the backend cannot answer yet: what shows comes from the cache
            next = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            assertEquals(View.GONE, next.findViewById(R.id.llDilfdYou).getVisibility());
        }
        // Waits for the dashboard's first load once the lock is released, so its requests complete
        // inside this test.
        TestBackend.await(next::getInitiateapi); // its lists are drawn within this test
    }

    @Test
    public void privacyStealthIsForPremiumOnlyAndTheOtherSwitchesAreStored() {
        int id = signUp("privacy");
        DashboardActivity a = dashboard();
        View v = fromMenu(a, R.id.btnPrivacy, PrivacySettingsFragment.class).requireView();
        CompoundButton stealth = v.findViewById(R.id.swStealthMode);
        // For a user who is not pro, the stealth switch shows the premium-only dialog and stays
        // unchecked. The stored stealth_mode stays 0 once any progress dialog has closed.
        tap(stealth);
        assertTrue(dialogShows("You must be a premium member to use this feature."));
        assertFalse(stealth.isChecked());
        TestBackend.await(() -> !progressShown());
        assertEquals(0, Store.num(user(id), "stealth_mode"));

        // Hide distance is saved to the preferences at once and on the backend after the reply;
        // the metric row and the mood switch are checked in the preferences only.
        tap(v.findViewById(R.id.swHideDistance));
        assertTrue(prefs.getBoolean("hidedistance", false));
        TestBackend.await(() -> Store.num(user(id), "hide_distance") == 1);
        tap(v.findViewById(R.id.llMetric));
        assertTrue(prefs.getBoolean("usemetricsystem", false));
        tap(v.findViewById(R.id.swDontaskMood));
        assertTrue(prefs.getBoolean("dontaskmood", false));
    }

    @Test
    public void premiumUsersStealthModeIsStoredAndLoaded() {
        // signUp is given is_pro and a future pro_expired as extra field-value pairs, so this user
        // passes the premium check.
        int id = signUp("stealth", "is_pro", true, "pro_expired", "2031-01-01 10:00:00");
        DashboardActivity a = dashboard();
        boolean[] loaded = {false};
        // A UserSettingEvent on the bus is taken as the sign that the privacy screen's settings
        // have loaded.
        RxBus.INSTANCE.listen(UserSettingEvent.class).subscribe(e -> loaded[0] = true);
        CompoundButton stealth = fromMenu(a, R.id.btnPrivacy, PrivacySettingsFragment.class).requireView().findViewById(R.id.swStealthMode);
        TestBackend.await(() -> loaded[0]);   // as a user would, after the screen has loaded the settings
        tap(stealth);
        // The test waits until stealth_mode is 1 in the store and no progress dialog remains.
        TestBackend.await(() -> Store.num(user(id), "stealth_mode") == 1 && !progressShown());

        // A new dashboard loads the stored setting, so the switch on its privacy screen turns
        // checked.
        CompoundButton again = fromMenu(dashboard(), R.id.btnPrivacy, PrivacySettingsFragment.class)
                .requireView().findViewById(R.id.swStealthMode);
        TestBackend.await(again::isChecked);
    }

    /**
     * Writes the block relation directly into the store and opens the blocked users screen. It
     * waits until the list holds just the blocked user's name, then taps that row, whose dialog
     * the callers answer.
     */
    private RecyclerView blockedList(DashboardActivity a, int id, int blocked) {
        synchronized (backend.store()) {
            backend.store().relate("block", id, blocked);
        }
        RecyclerView rv = fromMenu(a, R.id.btnBlockedUsers, BlockedUsersFragment.class).requireView().findViewById(R.id.rwBlockedUsers);
        TestBackend.await(() -> texts(rv, R.id.item_name).equals(List.of(Store.str(user(blocked), "username"))));
        tap(rv.getChildAt(0));
        return rv;
    }

    @Test
    public void removingABlockShowsTheMessageAndReloadsTheList() {
        int id = signUp("blocks");
        DashboardActivity a = dashboard();
        RecyclerView rv = blockedList(a, id, 3);
        // Taps the dialog's button with that text. The list then reloads empty, the relation is
        // gone, a message naming the unblocked user shows, and the progress dialog is closed.
        tap(ShadowDialog.getLatestDialog(), "Remove Block");
        TestBackend.await(() -> rv.getChildCount() == 0);
        synchronized (backend.store()) {
            assertFalse(backend.store().has("block", id, 3));
        }
        assertNotNull(withText(a.getWindow().getDecorView(), "hans is unblocked"));
        assertFalse(progressShown());
    }

    @Test
    public void aFailedUnblockShowsTheBackendsMessageAndClosesTheProgress() {
        int id = signUp("unblock");
        DashboardActivity a = dashboard();
        blockedList(a, id, 4);
        synchronized (backend.store()) {
            // The relation is removed from the store after the list was shown, so the unblock
            // request is refused with the backend's message.
            backend.store().unrelate("block", id, 4);
        }
        tap(ShadowDialog.getLatestDialog(), "Remove Block");
        TestBackend.await(() -> withText(a.getWindow().getDecorView(), "This user is not blocked") != null);
        TestBackend.await(() -> !progressShown());
    }

    @Test
    public void aFailedBlockedUsersLoadShowsTheBackendsMessage() {
        signUp("down");
        DashboardActivity a = dashboard();
        // The blocked users screen is opened inside TestBackend.showsUnavailable, and the lambda
        // returns the activity it runs in.
        TestBackend.showsUnavailable(() -> {
            fromMenu(a, R.id.btnBlockedUsers, BlockedUsersFragment.class);
            return a;
        });
    }

    @Test
    public void withoutAStoredTokenBlockedUsersAndPrivacySendToRegistration() {
        signUp("notoken");
        DashboardActivity a = dashboard();
        // With the stored token removed, both screens start PreRegisterActivity instead of
        // loading.
        prefs.edit().remove("token").commit();
        fromMenu(a, R.id.btnBlockedUsers, BlockedUsersFragment.class);
        assertEquals(PreRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Back returns to the settings menu, whose privacy button is then tried the same way; the
        // privacy fragment itself still shows.
        a.onBackPressed();
        tap(shown(a, DilfSettingsFragment.class).requireView().findViewById(R.id.btnPrivacy));
        assertNotNull(shown(a, PrivacySettingsFragment.class));
        assertEquals(PreRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedSettingsScreensStopListeningToTheBus() throws Exception {
        signUp("listen");
        DashboardActivity a = dashboard();
        tap(mainSettings(a).requireView().findViewById(R.id.btnSettings));
        // The bus listener count is taken with the menu open. Opening and closing privacy and
        // blocked users must bring it back to the same number.
        int before = TestBackend.listeners();
        for (int button : new int[]{R.id.btnPrivacy, R.id.btnBlockedUsers}) {
            tap(shown(a, DilfSettingsFragment.class).requireView().findViewById(button));
            a.onBackPressed();
        }
        shown(a, DilfSettingsFragment.class);
        assertEquals(before, TestBackend.listeners());
    }

    @Test
    public void leavingChangePasswordBeforeTheReplyDoesNotCrash() throws Exception {
        signUp("leave");
        // A controller is kept so the dashboard can be destroyed mid-request; the wait lets the
        // dashboard's own first load finish before the password request is sent.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        TestBackend.await(c.get()::getInitiateapi);
        View v = fromMenu(c.get(), R.id.btnChangPassword, ChangePasswordFragment.class).requireView();
        ((EditText) v.findViewById(R.id.loginFragment_inputPassword)).setText("passwordpass");
        ((EditText) v.findViewById(R.id.loginFragment_inputNewPassword)).setText("brandnew99");
        // performClick sends the change, and the activity is destroyed right after, before the
        // reply arrives.
        v.findViewById(R.id.btnChangePassword).performClick();
        c.pause().stop().destroy();
        assertEquals(List.of(), crashesWithinASecond());
    }

    /** Runs the main looper for a second as replies come back; what reached the thread's uncaught-exception handler (a crash on a phone). */
    private static List<Throwable> crashesWithinASecond() throws InterruptedException {
        // Swaps the main thread's uncaught-exception handler for one that collects the throwables.
        // It then runs fifty rounds of idling plus a 20 ms sleep, about a second in all, and
        // restores the previous handler in finally, so later tests keep it even if idling throws.
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler was = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } finally {
            main.setUncaughtExceptionHandler(was);
        }
        return crashes;
    }

    @Test
    public void changePasswordChecksLengthsShowsTheBackendsRefusalAndStoresTheNewOne() {
        int id = signUp("password");
        String email = Store.str(user(id), "email");
        DashboardActivity a = dashboard();
        View v = fromMenu(a, R.id.btnChangPassword, ChangePasswordFragment.class).requireView();
        EditText current = v.findViewById(R.id.loginFragment_inputPassword);
        EditText next = v.findViewById(R.id.loginFragment_inputNewPassword);
        current.setText("passwordpass");
        next.setText("short");
        // "short" fails the app's own strength check, which shows its dialog at once.
        tap(v.findViewById(R.id.btnChangePassword));
        assertTrue(dialogShows("The new password is weak"));

        current.setText("wrongpass");
        next.setText("brandnew99");
        tap(v.findViewById(R.id.btnChangePassword));
        // A wrong current password gets the backend's refusal text.
        TestBackend.await(() -> dialogShows("Your current password is not correct"));

        current.setText("passwordpass");
        tap(v.findViewById(R.id.btnChangePassword));
        // On success the fragment closes and a toast confirms the change.
        TestBackend.await(() -> shown(a, ChangePasswordFragment.class) == null);
        assertEquals("Change Password Successfully", ShadowToast.getTextOfLatestToast());
        // A new device token is registered, then both passwords are tried directly against the
        // backend. post fails with an AssertionError on a refusal, which the catch expects for the
        // old password.
        String token = TestBackend.post("device/register", "{\"type\":\"android\"}").get("token").getAsString();
        TestBackend.post("user/login", "{\"email\":\"" + email + "\",\"password\":\"brandnew99\",\"token\":\"" + token + "\"}");
        try {
            TestBackend.post("user/login", "{\"email\":\"" + email + "\",\"password\":\"passwordpass\",\"token\":\"" + token + "\"}");
            fail("the old password still logs in");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains("Wrong email or password"));
        }
    }

    @Test
    public void aboutFiresTheIntentOfEachRow() {
        signUp("about");
        DashboardActivity a = dashboard();
        View v = fromMenu(a, R.id.btnAbout, AboutDILFFragment.class).requireView();
        // urls and rows are parallel arrays: tapping rows[i] must start an intent whose data is
        // urls[i].
        String[] urls = {"https://api.sample-dating.example/terms", "https://api.sample-dating.example/privacy",
                "https://www.sample-dating.example/fq", "https://www.sample-dating.example/about.html"};
        int[] rows = {R.id.btnTerms, R.id.btnPrivacy, R.id.btnFAQ, R.id.btnAboutDILF};
        for (int i = 0; i < rows.length; i++) {
            tap(v.findViewById(rows[i]));
            assertEquals(urls[i], shadowOf(a).getNextStartedActivity().getDataString());
        }
        String pkg = a.getPackageName();
        tap(v.findViewById(R.id.btnShare));
        Intent share = shadowOf(a).getNextStartedActivity();
        // Share wraps a send intent in a chooser; its text carries the store link built from the
        // package name.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("DILF - http://play.google.com/store/apps/details?id=" + pkg,
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Contact starts a send intent whose first recipient is the support address.
        tap(v.findViewById(R.id.btnContact));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@sample-dating.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Vote opens the market link for the same package name.
        tap(v.findViewById(R.id.btnVote));
        assertEquals("market://details?id=" + pkg, shadowOf(a).getNextStartedActivity().getDataString());
    }
}
