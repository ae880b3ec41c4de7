/*
 * Robolectric tests for the pokes-and-views screen (ProfileFragment) and the cruise screen's
 * shortcuts to it. The file also holds static helpers that FavoritesTest and GroupsTest import:
 * building a signed-in dashboard, reading grid names, tapping the first row and making the backend
 * refuse requests for a while. Expected lists come from the backend Store under its lock, in its
 * sources or targets order, filtered by what user 1 can see. Paging tests set pageSize to 1 and
 * put back 20 in finally. A refusal is made by removing the device entry for the app's stored
 * token until the app posts an ErrorEvent on RxBus.
 */
package nortenix.dilf.lists;

import static nortenix.dilf.TestBackend.listeners;
import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.texts;
import static nortenix.dilf.TestBackend.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import io.paperdb.Paper;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.data.remote.interactor.ProfileInteractor;
import nortenix.dilf.domain.event.ErrorEvent;
import nortenix.dilf.domain.event.ProfileEventApi;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.ui.home.profile.CruiseFragment;
import nortenix.dilf.ui.home.profile.ProfileFragment;
import nortenix.dilf.util.RxBus;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import rx.Subscription;
import server.Backend;
import server.Store;

/** The pokes-and-views tabs (ProfileFragment), reached from the dashboard as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PokesAndViewsTest {
    private final Backend backend = TestBackend.start();

    /** A new install: no cached lists (the cache library keeps its books across the tests' apps). */
    @Before
    public void freshInstall() {
        Paper.book().destroy();
    }

    /** Marc (id 1) signed in, on the dashboard. */
    static DashboardActivity dashboard() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        // setup() runs the activity through create, start and resume, so the dashboard has sent
        // its first requests before a test taps anything.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The names the fragment's user grid shows. */
    static List<String> names(Fragment f, int list) {
        return texts(f.requireView().findViewById(list), R.id.item_name);
    }

    /** The profile a tap on the list's first row opens. */
    static String tapFirst(DashboardActivity a, Fragment f, int list) {
        ((RecyclerView) f.requireView().findViewById(list)).getChildAt(0).performClick();
        // The tap does not open the profile itself. Robolectric's shadow records the started
        // intent, and the test checks that it targets UserDetailActivity before reading the
        // username from its User extra.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), started.getComponent().getClassName());
        return ((User) started.getSerializableExtra(UserDetailActivity.INTENT_USER)).getUsername();
    }

    /** Marc's records of that type, as usernames: the ones he made, or the ones made to him. */
    private List<String> records(String type, boolean mine) {
        Store s = backend.store();
        synchronized (s) {
            // With mine true, the list holds the users that user 1's records point to. Otherwise
            // it holds the users whose records point to user 1. Users that user 1 cannot see are
            // dropped, as the app's lists drop them.
            return (mine ? s.targets(type, 1) : s.sources(type, 1)).stream().filter(id -> s.visible(1, id))
                    .map(id -> Store.str(s.users.get(id), "username")).collect(Collectors.toList());
        }
    }

    static List<String> grid(Fragment f) {
        return names(f, R.id.fragmentProfile_rvUserList);
    }

    /** With one record a page: opens the views tab of the DILF's screen and waits for its first page. */
    private ProfileFragment viewsFirstPage(DashboardActivity a, List<String> viewers) {
        // Callers must put pageSize back to 20 in finally; the store keeps the value across tests.
        backend.store().pageSize = 1;
        ((BottomNavigationView) a.findViewById(R.id.customBottomBar)).setSelectedItemId(R.id.action_dilfs_views);
        ProfileFragment f = shown(a, ProfileFragment.class);
        ((TabLayout) f.requireView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab 1 holds the views made to user 1, so with one record a page only the first viewer
        // shows.
        TestBackend.await(() -> grid(f).equals(viewers.subList(0, 1)));
        return f;
    }

    private static SharedPreferences prefs() {
        return UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication());
    }

    /** Runs step while the backend refuses the app's device (its replies: status false), until the app has had the refusal. */
    public static void refused(Runnable step) {
        Store s = TestBackend.start().store();
        String token = prefs().getString("token", null);
        JsonObject device;
        synchronized (s) {
            // Removing the token's device is what makes the backend refuse. The entry is put back
            // in finally, even if the step or the wait throws, so later requests succeed.
            device = s.devices.remove(token);
        }
        List<ErrorEvent> errors = new ArrayList<>();
        // Subscribing before the step ensures the ErrorEvent it triggers is not missed.
        Subscription sub = RxBus.INSTANCE.listen(ErrorEvent.class).subscribe(errors::add);
        try {
            step.run();
            TestBackend.await(() -> !errors.isEmpty());
        } finally {
            sub.unsubscribe();
            synchronized (s) {
                s.devices.put(token, device);
            }
        }
    }

    /** A scroll to the end while the backend refuses, then one back and one to the end again, which brings the second page. */
    static void aRefusedPageComesOnTheNextScroll(Fragment f, List<String> records) {
        RecyclerView rv = f.requireView().findViewById(R.id.fragmentProfile_rvUserList);
        // The scroll to the end asks for page two, and that request is refused.
        refused(() -> rv.scrollBy(0, 200));
        rv.scrollBy(0, -200);
        // Scrolling back and to the end again must ask for page two anew. It then gives the first
        // two records.
        rv.scrollBy(0, 200);
        TestBackend.await(() -> grid(f).equals(records.subList(0, 2)));
    }

    @Test
    public void bottomBarTabsListTheRecordsAndATapOpensTheProfile() {
        DashboardActivity a = dashboard();
        ((BottomNavigationView) a.findViewById(R.id.customBottomBar)).setSelectedItemId(R.id.action_dilfs_views);
        ProfileFragment f = shown(a, ProfileFragment.class);
        TabLayout tabs = f.requireView().findViewById(R.id.tab_layout);
        assertEquals(0, tabs.getSelectedTabPosition());
        // Tab order: pokes made to user 1, views made to user 1, pokes user 1 made, views user 1
        // made.
        List<List<String>> want = List.of(records("poke", false), records("view", false), records("poke", true), records("view", true));
        // Tab 0 starts selected, so going from 3 down to 0 makes each select a real switch and
        // ends on tab 0 for the tap.
        for (int tab = 3; tab >= 0; tab--) {
            tabs.getTabAt(tab).select();
            List<String> names = want.get(tab);
            assertFalse(names.isEmpty());
            TestBackend.await(() -> grid(f).equals(names));
        }
        // The first row of tab 0 must open the profile of the first user who poked user 1.
        assertEquals(want.get(0).get(0), tapFirst(a, f, R.id.fragmentProfile_rvUserList));
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void scrollingToTheEndLoadsTheNextPage() {
        List<String> viewers = records("view", false);
        DashboardActivity a = dashboard();
        try {
            ProfileFragment f = viewsFirstPage(a, viewers);
            ((RecyclerView) f.requireView().findViewById(R.id.fragmentProfile_rvUserList)).scrollBy(0, 200);
            TestBackend.await(() -> grid(f).equals(viewers.subList(0, 2)));
        } finally {
            backend.store().pageSize = 20;
        }
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void aLateReplyForTheTabBeforeOrARefusedPageLeavesPagingGoingAndBackReleasesTheListeners() {
        List<String> viewers = records("view", false);
        DashboardActivity a = dashboard();
        TestBackend.await(a::getInitiateapi);   // the dashboard's own listeners are in
        int before = listeners();
        try {
            ProfileFragment f = viewsFirstPage(a, viewers);
            // the DILF's tab's first page, asked for before the tap, comes now: whole, with no next page
            backend.store().pageSize = 20;
            // Asks for the poke page directly with the stored token and auth, then waits for its
            // ProfileEventApi. That reply arrives while the views tab is showing, and the paging
            // after it must still bring the next viewer.
            List<ProfileEventApi> late = new ArrayList<>();
            Subscription sub = RxBus.INSTANCE.listen(ProfileEventApi.class).subscribe(late::add);
            ProfileInteractor.INSTANCE.userBrowsePokeEndpoint(prefs().getString("token", null), "", prefs().getString("auth", null), false);
            TestBackend.await(() -> !late.isEmpty());
            sub.unsubscribe();
            // Back to one record a page, so that the refused scroll targets page two.
            backend.store().pageSize = 1;
            aRefusedPageComesOnTheNextScroll(f, viewers);
        } finally {
            backend.store().pageSize = 20;
        }
        a.onBackPressed();
        top(a);
        // Once the screen is left, the listener count must fall back to the dashboard's own.
        assertEquals(before, listeners());
    }

    @Test
    public void dilfdYouAndItsFullListShowWhoPokedMe() {
        DashboardActivity a = dashboard();
        CruiseFragment cruise = (CruiseFragment) top(a);
        List<String> pokers = records("poke", false);
        // The cruise screen's strip must list everyone who poked user 1, in the store's order.
        TestBackend.await(() -> names(cruise, R.id.rlDilfdYou).equals(pokers));
        cruise.requireView().findViewById(R.id.ivDilfdYou).performClick();
        ProfileFragment all = shown(a, ProfileFragment.class);
        TestBackend.await(() -> grid(all).equals(pokers));
    }

    @Test
    public void viewedYouShortcutOpensTheViewersTabWithItsCacheFirst() {
        DashboardActivity a = dashboard();
        CruiseFragment cruise = (CruiseFragment) top(a);
        List<String> viewers = records("view", false);
        cruise.requireView().findViewById(R.id.ivViewedYou).performClick();
        ProfileFragment first = shown(a, ProfileFragment.class);
        // The shortcut opens the screen on tab 1, the views made to user 1.
        assertEquals(1, ((TabLayout) first.requireView().findViewById(R.id.tab_layout)).getSelectedTabPosition());
        TestBackend.await(() -> grid(first).equals(viewers));
        synchronized (backend.store()) {
            // the backend cannot answer while this holds its state: what shows is the cache
            backend.store().unrelate("view", 4, 1);
            cruise.requireView().findViewById(R.id.ivViewedYou).performClick();
            ProfileFragment again = shown(a, ProfileFragment.class);
            ShadowLooper.idleMainLooper();
            // With the backend blocked, the grid still equals the list from before the view was
            // removed, so it came from the cache.
            assertEquals(viewers, grid(again));
        }
        ProfileFragment again = shown(a, ProfileFragment.class);
        // Once the lock is released, the reply replaces the cached list with the store's current
        // viewers, which no longer include user 4.
        TestBackend.await(() -> grid(again).equals(records("view", false)));
        // Restores the removed view so later tests see the seed.
        backend.store().relate("view", 4, 1);
    }
}
