/*
 * Robolectric tests for the dashboard's favourites tab and for the cruise screen's new-members,
 * most-poked and most-viewed shortcuts, each of which shows a FavoriteFragment. Expected names are
 * read straight from the backend's Store under its lock and compared, in order, with the
 * fragment's grid once TestBackend.await sees them match. The paging tests drop the store's
 * pageSize to 1 on a 200dp-high screen so that a scroll asks for the next page. They restore 20 in
 * finally so that later tests get whole pages.
 */
package nortenix.dilf.lists;

import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.lists.PokesAndViewsTest.dashboard;
import static nortenix.dilf.TestBackend.listeners;
import static nortenix.dilf.lists.PokesAndViewsTest.aRefusedPageComesOnTheNextScroll;
import static nortenix.dilf.lists.PokesAndViewsTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.ui.home.favorite.FavoriteFragment;
import nortenix.dilf.ui.home.wall.WallUserAdapter;
import nortenix.dilf.ui.payment.SubscriptionActivity;
import nortenix.dilf.util.UtilitySharedPreferences;
import io.paperdb.Paper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import server.Backend;
import server.Store;

/** The favourites list (bottom bar) and the cruise screen's three list shortcuts (FavoriteFragment). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private final Backend backend = TestBackend.start();

    /** A new install: no cached lists (a list cached by an earlier test shows before the network's page and its paging). */
    @Before
    public void freshInstall() {
        Paper.book().destroy();
    }

    /**
     * Flushes pending transactions so the cruise fragment, tagged "cruisefragment", has a view to
     * click in. It then taps the given shortcut icon and returns the FavoriteFragment that this
     * shows.
     */
    private static FavoriteFragment shortcut(DashboardActivity a, int icon) {
        a.getSupportFragmentManager().executePendingTransactions();
        a.getSupportFragmentManager().findFragmentByTag("cruisefragment").requireView().findViewById(icon).performClick();
        return shown(a, FavoriteFragment.class);
    }

    /** The other users with records of that type made to them, most first. */
    private List<String> most(String type) {
        // Keeps users other than id 1 whom user 1 can see and who have at least one record of the
        // type. It orders them by the negated count, so the largest count comes first. Example:
        // user 2 with 3 records, user 3 with 1 and user 4 with none yield user 2's name, then user
        // 3's.
        Store s = backend.store();
        synchronized (s) {
            return s.users.keySet().stream().filter(id -> id != 1 && s.visible(1, id) && s.count(type, id) > 0)
                    .sorted(Comparator.comparingLong(id -> -s.count(type, id)))
                    .map(id -> Store.str(s.users.get(id), "username")).collect(Collectors.toList());
        }
    }

    @Test
    public void favoritesItemListsMyFavouritesAndATapOpensTheProfile() {
        DashboardActivity a = dashboard();
        ((BottomNavigationView) a.findViewById(R.id.customBottomBar)).setSelectedItemId(R.id.action_favorite);
        FavoriteFragment f = shown(a, FavoriteFragment.class);
        // The grid must equal user 1's favourite targets in the store's order, read under the
        // store's lock.
        List<String> favourites;
        synchronized (backend.store()) {
            favourites = backend.store().targets("favorite", 1).stream()
                    .map(id -> Store.str(backend.store().users.get(id), "username")).collect(Collectors.toList());
        }
        // An empty seed would let the grid check pass with nothing shown and leave no row to tap.
        assertFalse(favourites.isEmpty());
        TestBackend.await(() -> grid(f).equals(favourites));
        // Opened from the bottom bar, the list hides its back arrow; opened from a shortcut, it
        // shows it.
        assertEquals(View.GONE, f.requireView().findViewById(R.id.ivBack).getVisibility());
        assertEquals(favourites.get(0), PokesAndViewsTest.tapFirst(a, f, R.id.fragmentProfile_rvUserList));
    }

    @Test
    public void newMembersAreSentWithTheMoodSlugAndTheBackArrowReturns() {
        // The mood is committed before the dashboard is built, so the new-members request already
        // carries it.
        UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("mood", "Go On Date").commit();
        DashboardActivity a = dashboard();
        FavoriteFragment f = shortcut(a, R.id.ivNewMembers);
        // seed: of the others only tom is in the "date" mood
        TestBackend.await(() -> grid(f).equals(List.of("tom")));
        View back = f.requireView().findViewById(R.id.ivBack);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        // After back and a flush, no fragment is left under the tag of FavoriteFragment's class
        // name.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(FavoriteFragment.class.getName()));
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void mostDilfdAndMostViewedListTheMostRecordedAndPageOnScrolling() {
        // Expected orders are taken before the screens open.
        List<String> poked = most("poke"), viewed = most("view");
        DashboardActivity a = dashboard();
        FavoriteFragment f = shortcut(a, R.id.ivMostDilfd);
        TestBackend.await(() -> grid(f).equals(poked.subList(0, Math.min(3, poked.size())))); // the first row shows
        a.onBackPressed();
        // With one record a page, the first reply holds only the top viewer. The 200-pixel scroll
        // then reaches the end and brings the second.
        backend.store().pageSize = 1;
        try {
            FavoriteFragment v = shortcut(a, R.id.ivMostViewed);
            TestBackend.await(() -> grid(v).equals(viewed.subList(0, 1)));
            ((RecyclerView) v.requireView().findViewById(R.id.fragmentProfile_rvUserList)).scrollBy(0, 200);
            TestBackend.await(() -> grid(v).equals(viewed.subList(0, 2)));
        } finally {
            backend.store().pageSize = 20;
        }
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void aRefusedPageIsAskedForAgainOnTheNextScrollAndBackReleasesTheListeners() {
        List<String> viewed = most("view");
        DashboardActivity a = dashboard();
        TestBackend.await(a::getInitiateapi);   // the dashboard's own listeners are in
        // Baseline listener count; the list screen must remove every listener it adds once back is
        // pressed.
        int before = listeners();
        backend.store().pageSize = 1;
        try {
            FavoriteFragment v = shortcut(a, R.id.ivMostViewed);
            TestBackend.await(() -> grid(v).equals(viewed.subList(0, 1)));
            aRefusedPageComesOnTheNextScroll(v, viewed);
        } finally {
            backend.store().pageSize = 20;
        }
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals(before, listeners());
    }

    @Test
    public void rowsPastTheHundredthAreLockedForANonProUserAndOpenTheSubscription() {
        DashboardActivity a = dashboard();
        ((BottomNavigationView) a.findViewById(R.id.customBottomBar)).setSelectedItemId(R.id.action_favorite);
        FavoriteFragment f = shown(a, FavoriteFragment.class);
        RecyclerView rv = f.requireView().findViewById(R.id.fragmentProfile_rvUserList);
        TestBackend.await(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        User user = (User) shadowOf(a).getNextStartedActivity().getSerializableExtra(UserDetailActivity.INTENT_USER);
        ((WallUserAdapter) rv.getAdapter()).setUsers(Collections.nCopies(101, user));
        // Position 99 is the hundredth row and carries no lock; position 100, the
        // hundred-and-first, shows the premium overlay.
        for (int row : new int[]{99, 100}) {
            rv.scrollToPosition(row);
            // Lets the scroll lay out and bind the row, so its view holder can be found.
            ShadowLooper.idleMainLooper();
            View premium = rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.premium);
            assertEquals(row == 100 ? View.VISIBLE : View.GONE, premium.getVisibility());
            if (row == 100) premium.performClick();
        }
        // The detail start from the earlier tap was already taken at the getNextStartedActivity
        // call above, so the next start must come from the locked row.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), started.getComponent().getClassName());
    }
}
