/*
 * Drives the dashboard's cruise screen under Robolectric against a test backend whose Store the
 * tests read and change: the home sections and their cache, the distance-ordered tabs with paging,
 * the search box and filter screen, and the mood picker. Each test signs up or signs in, builds a
 * DashboardActivity, changes Store state inside synchronized(store) blocks, then waits for the
 * screen to show the change. users() reads the list straight from the fragment tagged
 * "cruisefragment", while grid() reads the names a laid-out RecyclerView shows. A changed
 * store.pageSize is put back in a finally block, so a failing assertion does not leave it changed.
 */
package nortenix.dilf.dashboard;

import static nortenix.dilf.TestBackend.dashboard;
import static nortenix.dilf.TestBackend.laidOut;
import static nortenix.dilf.TestBackend.register;
import static nortenix.dilf.TestBackend.signUp;
import static nortenix.dilf.TestBackend.texts;
import static nortenix.dilf.TestBackend.top;
import static nortenix.dilf.TestBackend.listeners;
import static nortenix.dilf.lists.PokesAndViewsTest.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import io.paperdb.Paper;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.model.FilterModel;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.domain.model.UserLocation;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.chat.MessagesFragment;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.ui.home.event.EventsFragment;
import nortenix.dilf.ui.home.favorite.FavoriteFragment;
import nortenix.dilf.ui.home.profile.CruiseFragment;
import nortenix.dilf.ui.home.profile.ProfileFragment;
import nortenix.dilf.ui.home.search.SearchFilterActivity;
import nortenix.dilf.ui.home.wall.GorupDetailFragment;
import nortenix.dilf.ui.home.wall.GroupFragment;
import nortenix.dilf.ui.selectmood.SelectMoodDialogFragment;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** The cruise screen's tabs, its search filter and the mood. */
@RunWith(RobolectricTestRunner.class)
public class CruiseTest {
    /**
     * Reads and writes of this store happen inside synchronized(store). Holding the lock also
     * keeps the backend from answering, which the cache check in the first test depends on.
     */
    private final Store store = TestBackend.start().store();
    /**
     * The app's default preferences, read here for the session token and the stored mood.
     */
    private final SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication());

    @Before
    public void freshInstall() {
        // Wipes Paper's default book, so no list cached by an earlier test is shown before the
        // backend answers.
        Paper.book().destroy();
        // Clears the last known location, so a test that needs distances must set one itself.
        UserLocation.INSTANCE.setLastLocation(null);
    }

    /**
     * Returns the item_name text of each row in the RecyclerView with this id, after laidOut has
     * laid it out, in the order the rows appear.
     */
    private static List<String> grid(Activity a, int id) {
        return texts(laidOut(a.findViewById(id)), R.id.item_name);
    }

    /** The usernames the cruise screen's user grid holds. */
    private static List<String> users(DashboardActivity a) {
        // Reads the fragment's own list rather than the views, so users not yet bound to rows
        // still count.
        List<User> users = ((CruiseFragment) a.getSupportFragmentManager().findFragmentByTag("cruisefragment")).getUsers();
        // A null list, which means nothing has loaded yet, reads as empty. distinct() collapses
        // repeated User entries, as User.equals defines them, before mapping them to usernames.
        return users == null ? Arrays.asList() : users.stream().distinct().map(User::getUsername).collect(Collectors.toList());
    }

    /** Selects a tab and waits until the user grid holds what the test wants. */
    private static List<String> tab(DashboardActivity a, int position, java.util.function.Predicate<List<String>> holds) {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // The predicate is tested against the fresh username list on every check, so a test can
        // wait for an exact list, a size or non-emptiness.
        TestBackend.await(() -> holds.test(users(a)));
        // Reads the list again for the return value once the predicate has held.
        return users(a);
    }

    /**
     * The "list" argument the fragment was opened with, which tells which list it shows.
     * requireArguments throws IllegalStateException if the fragment has no arguments.
     */
    private static String list(Fragment f) {
        return f.requireArguments().getString("list");
    }

    @Test
    public void cruiseShowsSectionsWithUsersCachedFirstAndOpensProfilesAndLists() {
        int me = signUp("cruise");
        DashboardActivity a = dashboard();
        // First start with nothing cached: the new-members section appears once the backend
        // answers. The "Dilf'd you" section stays hidden because nobody has poked this user yet.
        TestBackend.await(() -> a.findViewById(R.id.llNewMembers).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.llDilfdYou).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llPopularGroups).getVisibility());
        // User 2 pokes the new user, so the "Dilf'd you" section has an entry from now on.
        synchronized (store) {
            store.relate("poke", 2, me);
        }
        DashboardActivity again;
        synchronized (store) {
            // the backend cannot answer yet: what shows comes from the cache
            again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            assertEquals(View.VISIBLE, again.findViewById(R.id.llNewMembers).getVisibility());
            assertEquals(View.GONE, again.findViewById(R.id.llDilfdYou).getVisibility());
        }
        // Once the lock is released the backend answers, and the section appears holding the one
        // user who poked.
        TestBackend.await(() -> again.findViewById(R.id.llDilfdYou).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("pierre"), grid(again, R.id.rlDilfdYou));

        ((RecyclerView) again.findViewById(R.id.rlDilfdYou)).getChildAt(0).findViewById(R.id.root).performClick();
        // Tapping a row starts UserDetailActivity for a result, with the tapped User, id 2, as a
        // serializable extra.
        Intent detail = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((User) detail.getSerializableExtra(UserDetailActivity.INTENT_USER)).getId());

        // The "Dilf'd you" shortcut opens list "0" and checks the bottom bar's views item. The
        // "Viewed you" shortcut opens a ProfileFragment with list "1". Back returns to the cruise
        // screen each time.
        again.findViewById(R.id.ivDilfdYou).performClick();
        assertEquals("0", list(top(again)));
        assertTrue(((BottomNavigationView) again.findViewById(R.id.customBottomBar)).getMenu().findItem(R.id.action_dilfs_views).isChecked());
        again.onBackPressed();
        again.findViewById(R.id.ivViewedYou).performClick();
        assertTrue(top(again) instanceof ProfileFragment);
        assertEquals("1", list(top(again)));
        again.onBackPressed();
        // The shortcuts and expected list names pair up by index. The first three open a
        // FavoriteFragment and the last opens a GroupFragment, which matches the i < 3 test below.
        int[] shortcuts = {R.id.ivNewMembers, R.id.ivMostDilfd, R.id.ivMostViewed, R.id.ivPopularGroups};
        String[] lists = {"New Members", "Most Dilf’d", "Most Viewed", "Groups"};
        for (int i = 0; i < shortcuts.length; i++) {
            again.findViewById(shortcuts[i]).performClick();
            assertTrue((i < 3 ? FavoriteFragment.class : GroupFragment.class).isInstance(top(again)));
            assertEquals(lists[i], list(top(again)));
        }
        RecyclerView groups = laidOut(again.findViewById(R.id.rlPopularGroups));
        // The first popular group opens its detail screen, with the group's id passed under the
        // "user_id" argument key.
        groups.getChildAt(0).findViewById(R.id.root).performClick();
        assertTrue(top(again) instanceof GorupDetailFragment);
        assertEquals("cigarmen", top(again).requireArguments().getString("user_id"));
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void nearbyAndGlobalListByDistanceAndPageWithTheNextToken() {
        // Three JSON body fragments with lat and lng, listed from nearest to farthest from the
        // location set below. For example, the first one differs from it by about 0.0007 degrees
        // in each coordinate, and the last by about 0.05.
        String[] near = {"\"lat\":\"50.851\",\"lng\":\"4.352\"", "\"lat\":\"50.86\",\"lng\":\"4.36\"", "\"lat\":\"50.9\",\"lng\":\"4.4\""};
        // Each fragment is sent with register, and the array entry is replaced by the username of
        // the user it created.
        for (int i = 0; i < 3; i++) near[i] = Store.str(register("near", "user/location", near[i]).getAsJsonObject("user"), "username");
        // With a page size of 2, the first page holds the two nearest users.
        List<String> first = Arrays.asList(near[0], near[1]);
        // A user registered with no location.
        signUp("far");
        Location brussels = new Location("");
        brussels.setLatitude(50.8503);
        brussels.setLongitude(4.3517);
        // The location has to be set before the dashboard starts, because the distance lists are
        // asked for from it.
        UserLocation.INSTANCE.setLastLocation(brussels);
        // The original page size, saved so the finally block can restore it.
        int pageSize = store.pageSize;
        try {
            synchronized (store) {
                store.pageSize = 2;
            }
            DashboardActivity a = dashboard();
            // Tabs 1 and 2 are the nearby and global lists. Both must give the same distance order
            // and page the same way.
            for (int position : new int[]{1, 2}) {
                assertEquals(first, tab(a, position, l -> l.size() == 2));
                RecyclerView rv = a.findViewById(R.id.fragmentProfile_rvUserList);
                // Advances the main looper by 100 ms of simulated time, so queued layout work runs
                // before the scroll.
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                // Scrolling past the end of the two-user page asks for the next page with the
                // token the first page returned.
                rv.scrollBy(0, 40);
                // Two pages of two. The first two entries are unchanged and the next page begins
                // with the third-nearest user, so the pages join without repeats or reordering.
                TestBackend.await(() -> users(a).size() == 4);
                assertEquals(first, users(a).subList(0, 2));
                assertEquals(near[2], users(a).get(2));
            }
        } finally {
            synchronized (store) {
                // Restored under the lock, like the change.
                store.pageSize = pageSize;
            }
        }
    }

    @Test
    public void searchFindsUsernamesAndTheFilterScreenNarrowsTheListBothWays() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        // a dashboard left before (a mood restarts it) must not answer the search
        Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().destroy();
        DashboardActivity a = dashboard();
        // Tab 3 is the search list. It waits until that list has loaded something before typing.
        tab(a, 3, l -> !l.isEmpty());
        EditText search = a.findViewById(R.id.etSearch);
        // Typing "pier" narrows the list to exactly one user. Clearing the text brings back more
        // than one.
        search.setText("pier");
        TestBackend.await(() -> users(a).equals(Arrays.asList("pierre")));
        search.setText("");
        TestBackend.await(() -> users(a).size() > 1);

        a.findViewById(R.id.ivFilter).performClick();
        // The filter icon starts SearchFilterActivity for a result, and the test builds that
        // activity from the same intent.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        SearchFilterActivity f = Robolectric.buildActivity(SearchFilterActivity.class, open).setup().get();
        ((EditText) f.findViewById(R.id.etMinAge)).setText("40");
        ((EditText) f.findViewById(R.id.etMaxAge)).setText("55");
        ((EditText) f.findViewById(R.id.etMinHeight)).setText("183");
        f.findViewById(R.id.llIAmPicker).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = laidOut(chooser.findViewById(R.id.rvChooser));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals("Muscle")) rows.getChildAt(i).performClick();
        }
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the confirm button posted, so tvIam shows the choice.
        ShadowLooper.idleMainLooper();
        assertEquals("Muscle", ((TextView) f.findViewById(R.id.tvIam)).getText().toString());
        // Search finishes the filter screen with RESULT_OK and the filter as JSON in the "result"
        // extra.
        f.findViewById(R.id.tvSearch).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        FilterModel result = new Gson().fromJson(shadowOf(f).getResultIntent().getStringExtra("result"), FilterModel.class);
        assertEquals("40", result.getMin_age());
        assertEquals("183", result.getBody_height_min());
        // The screen shows "Muscle", but the value sent back is lowercase "muscle".
        assertEquals("muscle", result.getIam());
        // ages 40-55 leave hans, sam and jan; 183 cm drops sam; both others are "muscle"
        TestBackend.await(() -> users(a).size() == 2);
        assertEquals(Arrays.asList("hans", "jan"), users(a).stream().sorted().collect(Collectors.toList()));
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void aRefusedPageIsAskedForAgainARefusedSearchEmptiesTheListAndBackReleasesTheListeners() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        DashboardActivity a = dashboard();
        CruiseFragment cruise = (CruiseFragment) a.getSupportFragmentManager().findFragmentByTag("cruisefragment");
        int pageSize = store.pageSize;
        try {
            synchronized (store) {
                store.pageSize = 2;
            }
            // Loads the two-user first page of tab 2 with the page size lowered to 2.
            tab(a, 2, l -> l.size() == 2);
            RecyclerView rv = a.findViewById(R.id.fragmentProfile_rvUserList);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The next-page request this scroll triggers is refused by the backend.
            refused(() -> rv.scrollBy(0, 40));
            // Scrolling back up and down again must ask for the refused page anew, and the list
            // then grows past the first page.
            rv.scrollBy(0, -40);
            rv.scrollBy(0, 40);
            TestBackend.await(() -> users(a).size() > 2);
        } finally {
            synchronized (store) {
                store.pageSize = pageSize;
            }
        }
        tab(a, 3, l -> !l.isEmpty());
        EditText search = a.findViewById(R.id.etSearch);
        search.setText("pier");
        TestBackend.await(() -> users(a).equals(Arrays.asList("pierre")));
        // The session token held in preferences is the key of this device's entry in
        // store.devices.
        String token = prefs.getString("token", null);
        JsonObject device;
        synchronized (store) {
            // Removing the device entry makes the backend refuse the next search request.
            device = store.devices.remove(token);
        }
        search.setText("hans");
        // Keeps the current list reference, so the wait can tell when the fragment has replaced
        // its list after the refused search.
        List<User> cleared = cruise.getUsers();
        TestBackend.await(() -> cruise.getUsers() != cleared);
        synchronized (store) {
            // The device entry is put back before the assertion, so later requests in this test
            // are answered again.
            store.devices.put(token, device);
        }
        // A refused search leaves an empty list, not the earlier result for "pier".
        assertEquals(Arrays.asList(), cruise.getUsers());

        // the cruise item's screen (the match one goes as it comes) is left with back
        int before = listeners();
        a.findViewById(R.id.action_match).performClick();
        top(a);
        a.findViewById(R.id.action_cruise).performClick();
        top(a);
        a.onBackPressed();
        top(a);
        assertEquals(before, listeners());
    }

    @Test
    public void aPickedMoodIsStoredRestartsTheDashboardAndFiltersTheLists() {
        signUp("mood");
        DashboardActivity a = dashboard();
        // Nothing is stored as the mood yet, so the label shows the "No Particular" default,
        // including its trailing space.
        assertEquals("Mood: No Particular ", ((TextView) a.findViewById(R.id.wall_top_textView)).getText().toString());
        a.findViewById(R.id.rlMood).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        // Runs the pending transaction so the mood dialog fragment exists and has a view.
        View dialog = ((SelectMoodDialogFragment) a.getSupportFragmentManager().findFragmentByTag("SelectMoodDialogFragment")).requireView();
        // Done with no mood chosen shows a toast and stores nothing.
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("No mood selected, Please Select mood", ShadowToast.getTextOfLatestToast());
        // Picking a mood and tapping Done stores it under "mood", finishes this dashboard and
        // starts a new DashboardActivity.
        dialog.findViewById(R.id.button_three).performClick();
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("Go On Date", prefs.getString("mood", null));
        assertTrue(a.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        DashboardActivity again = dashboard();
        // The restarted dashboard reads the stored mood into its label.
        assertEquals("Mood: Go On Date", ((TextView) again.findViewById(R.id.wall_top_textView)).getText().toString());
        // "date": only tom and marc, newest first
        TestBackend.await(() -> again.findViewById(R.id.llNewMembers).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("tom", "marc"), grid(again, R.id.rlNewMembers));
    }

    @Test
    public void theEventsOrChatMoodPicksTheFirstScreen() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        // commit() writes synchronously, so the mood is stored before the next dashboard reads it
        // at startup.
        prefs.edit().putString("mood", "Events").commit();
        assertTrue(top(Robolectric.buildActivity(DashboardActivity.class).setup().get()) instanceof EventsFragment);
        prefs.edit().putString("mood", "Chat").commit();
        DashboardActivity chat = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(top(chat) instanceof MessagesFragment);
        // With the Chat mood, the first screen is the messages list and the bar's chat item is
        // checked to match.
        assertTrue(((BottomNavigationView) chat.findViewById(R.id.customBottomBar)).getMenu().findItem(R.id.action_chat).isChecked());
    }
}
