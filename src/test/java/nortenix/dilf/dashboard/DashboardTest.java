/*
 * Tests the dashboard shell and the work it starts on launch against the test backend: fragment
 * navigation and the back stack, caching of the signed-in user's profile and avatar, the
 * unread-message badge, location reporting with and without permission, and pro-plan expiry. Tests
 * create users with extra fields through signUp, then read the backend's Store or the app's
 * preferences to see what the dashboard sent or saved. Time-sensitive checks advance Robolectric's
 * main looper or, in the expiry test, change the JVM's default time zone and restore it in a
 * finally block.
 */
package nortenix.dilf.dashboard;

import static nortenix.dilf.TestBackend.dashboard;
import static nortenix.dilf.TestBackend.signUp;
import static nortenix.dilf.TestBackend.top;
import static nortenix.dilf.TestBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import device.ShadowFusedLocationProviderClient;
import device.ShadowGoogleApiAvailability;
import io.paperdb.Paper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.event.ConversationUnreadEvent;
import nortenix.dilf.domain.event.ErrorEvent;
import nortenix.dilf.domain.model.UserLocation;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.album.AlbumsFragment;
import nortenix.dilf.ui.home.chat.MessagesFragment;
import nortenix.dilf.ui.home.event.EventsFragment;
import nortenix.dilf.ui.home.favorite.FavoriteFragment;
import nortenix.dilf.ui.home.profile.CruiseFragment;
import nortenix.dilf.ui.home.profile.ProfileFragment;
import nortenix.dilf.ui.home.profile.settings.MainSettingsFragment;
import nortenix.dilf.ui.home.wall.GroupFragment;
import nortenix.dilf.util.RxBus;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.Store;

/** The dashboard shell and what it starts once the cruise screen has answered: profile, badge, location, pro expiry. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Reads and writes of the store happen inside synchronized(store).
     */
    private final Store store = TestBackend.start().store();
    /**
     * The app's default preferences, where the dashboard saves the profile and pro fields.
     */
    private final SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication());

    /** A new install: no cached lists, no location seen yet. */
    @Before
    public void freshInstall() {
        Paper.book().destroy();
        UserLocation.INSTANCE.setLastLocation(null);
    }

    @Test
    public void shellOpensCruiseTheHeaderAndBarScreensAndBackWalksTheStack() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        DashboardActivity a = dashboard();
        assertTrue(top(a) instanceof CruiseFragment);
        a.findViewById(R.id.ivDashAlbums).performClick();
        Fragment albums = top(a);
        assertTrue(albums instanceof AlbumsFragment);
        a.findViewById(R.id.ivDashEvents).performClick();
        assertTrue(top(a) instanceof EventsFragment);
        // Opening events hides the albums fragment rather than removing it, so Back brings back
        // the same instance and makes it visible again.
        assertTrue(albums.isHidden());
        a.onBackPressed();
        assertSame(albums, top(a));
        assertFalse(albums.isHidden());
        a.findViewById(R.id.ivDashGroups).performClick();
        assertTrue(top(a) instanceof GroupFragment);
        View frame = a.findViewById(R.id.root_frame);
        a.findViewById(R.id.ivDashSettings).performClick();
        assertTrue(top(a) instanceof MainSettingsFragment);
        // Settings raises the root frame's elevation above zero, and leaving settings puts it back
        // to 0.
        assertTrue(frame.getElevation() > 0);
        a.onBackPressed();
        assertTrue(top(a) instanceof GroupFragment);
        assertEquals(0f, frame.getElevation(), 0f);
        // The avatar is a second way into settings.
        a.findViewById(R.id.userPic).performClick();
        assertTrue(top(a) instanceof MainSettingsFragment);
        a.onBackPressed();

        a.findViewById(R.id.action_dilfs_views).performClick();
        assertTrue(top(a) instanceof ProfileFragment);
        // Bar screens sit on a single back-stack entry. Going from one bar item to another
        // replaces the entry, so the count stays 1.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        a.findViewById(R.id.action_chat).performClick();
        assertTrue(top(a) instanceof MessagesFragment);
        a.findViewById(R.id.action_favorite).performClick();
        assertTrue(top(a) instanceof FavoriteFragment);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        // Back from a bar screen returns to cruise, and Back from cruise finishes the activity.
        a.onBackPressed();
        assertTrue(top(a) instanceof CruiseFragment);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownProfileIsStoredAndTheAvatarShowsTheBackendPhoto() {
        // A pro user whose plan expires in the future. The extra arguments are field and value
        // pairs for the new user.
        int id = signUp("dash", "is_pro", true, "pro_expired", "2031-01-01 10:00:00");
        synchronized (store) {
            // Gives the user a solid red profile photo, so the avatar can be checked by pixel
            // colour.
            store.addProfilePhoto(store.users.get(id), store.colourImage("#ff0000"));
        }
        DashboardActivity a = dashboard();
        TestBackend.await(() -> prefs.contains("proexpired"));
        assertEquals("2031-01-01 10:00:00", prefs.getString("proexpired", null));
        // No admin expiry was set, and it is saved as an empty string, not left out.
        assertEquals("", prefs.getString("adminproexpired", null));
        assertTrue(prefs.getBoolean("ispro", false));
        // The cached user JSON includes the backend's photo URL.
        assertTrue(prefs.getString("user", "").contains(Store.str(user(id), "pic_new")));
        ImageView pic = a.findViewById(R.id.userPic);
        // NATIVE graphics mode makes the decoded bitmap hold real pixels, so pixel (20, 20) shows
        // the photo's red.
        TestBackend.await(() -> pic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED);
        synchronized (store) {
            // An expiry in the future must not create a payment record for this user.
            assertTrue(store.payments.stream().noneMatch(p -> Store.num(p, "user_id") == id));
        }
    }

    @Test
    public void unreadMessagesShowTheirCountOnTheChatItemUntilChatOpens() {
        int id = signUp("dash");
        synchronized (store) {
            // Two unread messages from two different users, so the badge should read 2.
            store.addMessage(2, id, "text", "Hi", "", "");
            store.addMessage(3, id, "text", "Hello", "", "");
        }
        DashboardActivity a = dashboard();
        ViewGroup chat = a.findViewById(R.id.action_chat);
        TestBackend.await(() -> chat.findViewById(R.id.badge_text_view) != null);
        assertEquals("2", ((TextView) chat.findViewById(R.id.badge_text_view)).getText().toString());
        chat.performClick();
        // Opening chat removes the badge view entirely rather than showing 0.
        assertNull(chat.findViewById(R.id.badge_text_view));
    }

    @Test
    public void withoutPermissionTheDialogAsksAndTheDefaultLocationIsStored() {
        int id = signUp("dash");
        DashboardActivity a = dashboard();
        // Takes the first AlertDialog shown, which is the location prompt.
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        assertEquals("Use Your Location", ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Accepting the prompt requests both fine and coarse location permissions, in that order.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        // no permission, the IP lookup fails (a closed port here): the default location, in San Francisco
        // (the timer's tick posts the lookup to the main looper 1 ms later: time moves on while waiting)
        TestBackend.await(() -> {
            // Each check moves simulated time on by 10 ms, so the posted lookup gets to run.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return user(id).has("__lng");
        });
        // The stored coordinates are the default ones, compared as strings.
        assertEquals("37.749562", Store.str(user(id), "__lat"));
        assertEquals("-122.436587", Store.str(user(id), "__lng"));
    }

    @Test
    @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFusedLocationProviderClient.class})
    public void withPermissionTheFusedLocationReachesTheBackend() {
        int id = signUp("dash");
        // Only fine location is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowFusedLocationProviderClient.setLocation(48.8566, 2.3522);
        dashboard();
        TestBackend.await(() -> user(id).has("__lng"));
        // The fused fix is sent to the backend as given.
        assertEquals("48.8566", Store.str(user(id), "__lat"));
        assertEquals("2.3522", Store.str(user(id), "__lng"));
        // each request's callback goes once answered, so the timer's next minute does not add to it
        TestBackend.await(() -> ShadowFusedLocationProviderClient.listening() == 0);
    }

    /** Counts the activity results it gets. */
    public static class Results extends Fragment {
        int results;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results++;
        }
    }

    @Test
    public void aScreenOpenedAgainReplacesItsCopyAndAResultReachesItOnce() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        DashboardActivity a = dashboard();
        Results first = new Results(), second = new Results();
        // Both fragments are added under the same "dashboard" tag. The second replaces the first,
        // which is no longer added.
        a.addFragment(first, "dashboard");
        assertSame(first, top(a));
        a.addFragment(second, "dashboard");
        assertSame(second, top(a));
        assertFalse(first.isAdded());
        // Only the fragment still added gets the forwarded result, exactly once.
        a.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(0, first.results);
        assertEquals(1, second.results);
        // a bar item tapped again: its earlier copy is already being popped
        a.findViewById(R.id.action_favorite).performClick();
        // A second tap on the same bar item leaves exactly one FavoriteFragment.
        a.findViewById(R.id.action_favorite).performClick();
        assertTrue(top(a) instanceof FavoriteFragment);
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FavoriteFragment).count());
    }

    @Test
    public void aDestroyedDashboardNoLongerShowsTheUnreadCount() {
        signUp("dash");
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        // Waits until getInitiateapi returns true, which marks the start-up calls as done.
        TestBackend.await(c.get()::getInitiateapi);
        c.pause().stop().destroy();
        // An unread event published after the dashboard is destroyed must not create a badge, so
        // the destroyed activity no longer reacts to the bus.
        RxBus.INSTANCE.publish(new ConversationUnreadEvent(3));
        assertNull(c.get().findViewById(R.id.badge_text_view));
    }

    @Test
    public void aProExpiryInThePastEndsProAtTheBackend() {
        // The pro plan expired in the past, while the admin pro plan runs into the future.
        int id = signUp("dash", "is_pro", true, "pro_expired", "2020-01-01 10:00:00",
                "is_admin_pro", true, "pro_admin_expired", "2031-01-01 10:00:00");
        dashboard();
        // The dashboard reports the expiry, the backend turns is_pro off, and is_admin_pro is left
        // on.
        TestBackend.await(() -> "false".equals(Store.str(user(id), "is_pro")));
        assertEquals("true", Store.str(user(id), "is_admin_pro"));
        synchronized (store) {
            // The newest payment record is the expiry report: this user, status "expired", and the
            // old expiry date.
            JsonObject p = store.payments.get(store.payments.size() - 1);
            assertEquals(id, Store.num(p, "user_id"));
            assertEquals("expired", Store.str(p, "status"));
            assertEquals("2020-01-01 10:00:00", Store.str(p, "expired_date"));
        }
    }

    @Test
    public void aPlanEndingLaterTodayAtNoonIsNotReportedExpired() {
        // a time zone where it is six in the morning now, so today's 12:30 is still to come
        TimeZone zone = TimeZone.getDefault();
        // Shifts the default zone so that local time is about 6 o'clock. For example, at 14:00 UTC
        // the offset is 6 - 14, which gives "GMT-8". At 03:00 UTC it is "GMT+3".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d",
                6 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        try {
            // The expiry is today at 12:30 in the shifted zone, about six and a half hours ahead.
            int id = signUp("dash", "is_pro", true, "pro_expired", new SimpleDateFormat("yyyy-MM-dd 12:30:00", Locale.US).format(new Date()));
            List<String> errors = new ArrayList<>();
            // Collects every error message published on the bus while the dashboard starts.
            RxBus.INSTANCE.listen(ErrorEvent.class).subscribe(e -> errors.add(e.getErrorMessage()));
            dashboard();
            TestBackend.await(() -> prefs.contains("proexpired"));
            long settled = System.currentTimeMillis() + 1000; // time for a payment/pay reply to come back
            TestBackend.await(() -> System.currentTimeMillis() > settled);
            // No error came back, and the backend still has the user as pro.
            assertEquals(Arrays.asList(), errors);
            assertEquals("true", Store.str(user(id), "is_pro"));
        } finally {
            // Restores the JVM's default zone, so later tests are not shifted.
            TimeZone.setDefault(zone);
        }
    }
}
