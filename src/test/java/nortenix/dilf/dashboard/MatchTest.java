/*
 * Tests the match tab against the test backend: the card stack's buttons and the relations they
 * record, the match dialog shown when a like is returned, the daily like limit, the matched-users
 * grid, and listener cleanup. openMatch taps the bar item and waits until MatchFragment has its
 * users, and the tests compare the card order with that list. Relations are set up or checked in
 * the backend's Store, and has checks that a relation was recorded. Each tap on a card button is
 * followed by advancing the main looper by 500 ms.
 */
package nortenix.dilf.dashboard;

import static nortenix.dilf.TestBackend.dashboard;
import static nortenix.dilf.TestBackend.has;
import static nortenix.dilf.TestBackend.laidOut;
import static nortenix.dilf.TestBackend.signUp;
import static nortenix.dilf.TestBackend.texts;
import static nortenix.dilf.TestBackend.top;
import static nortenix.dilf.TestBackend.listeners;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.yuyakaido.android.cardstackview.CardStackView;
import io.paperdb.Paper;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import nl.dionsegijn.konfetti.KonfettiView;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.chat.ChatActivity;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.ui.home.login.PreRegisterActivity;
import nortenix.dilf.ui.home.match.ItIsaMatchFragment;
import nortenix.dilf.ui.home.match.MatchFragment;
import nortenix.dilf.ui.home.match.MatchedUserFragment;
import nortenix.dilf.ui.payment.SubscriptionActivity;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import server.Store;

/** The match tab: cards, swipes, the match dialog, matched users. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    private final Store store = TestBackend.start().store();

    @Before
    public void freshInstall() {
        Paper.book().destroy();
        // Any media the app plays reports a 500 ms duration and no preparation delay. The
        // idle(500) calls after each card tap let that much simulated time pass.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void cardsListTheOthersAndTheirButtonsAreRecorded() {
        int me = signUp("match");
        DashboardActivity a = dashboard();
        MatchFragment f = openMatch(a);
        // The card order matches the fragment's user list, so card positions can be mapped to user
        // ids.
        List<Integer> ids = f.getUsers().stream().map(User::getId).collect(Collectors.toList());
        CardStackView stack = f.requireView().findViewById(R.id.card_stack_view);
        assertEquals(ids.size(), stack.getAdapter().getItemCount());
        View top = card(stack, 0);
        assertEquals(f.getUsers().get(0).getUsername(), ((TextView) top.findViewById(R.id.item_name)).getText().toString());

        // Unlike on the top card records an unlike for its user. Superlike then goes on the card
        // at position 1, the second user in the list.
        top.findViewById(R.id.ivUnlike).performClick();
        idle(500);
        TestBackend.await(() -> has("unlike", me, ids.get(0)));
        card(stack, 1).findViewById(R.id.ivSuperlike).performClick();
        idle(500);
        TestBackend.await(() -> has("superlike", me, ids.get(1)));

        synchronized (store) {
            // Unlikes every other user, so reopening the tab finds no cards.
            for (int id : store.users.keySet()) if (id != me) store.relate("unlike", me, id);
        }
        // Leaving to cruise and tapping Match again creates a fresh MatchFragment that loads
        // again.
        a.findViewById(R.id.action_cruise).performClick();
        MatchFragment empty = openMatch(a);
        assertEquals(View.VISIBLE, empty.requireView().findViewById(R.id.noCardLayout).getVisibility());
        assertEquals(View.GONE, empty.requireView().findViewById(R.id.card_stack_view).getVisibility());
    }

    @Test
    public void aLikeBackShowsTheMatchDialogWhoseChatOpensTheConversation() {
        int me = signUp("match");
        DashboardActivity a = dashboard();
        MatchFragment f = openMatch(a);
        User other = f.getUsers().get(0);
        synchronized (store) {
            // The other user likes first, so this like makes the like mutual.
            store.relate("like", other.getId(), me);
        }
        card(f.requireView().findViewById(R.id.card_stack_view), 0).findViewById(R.id.ivMatchLike).performClick();
        idle(500);
        TestBackend.await(() -> a.getSupportFragmentManager().findFragmentByTag("ItIsaMatchFragment") != null);
        ItIsaMatchFragment dialog = (ItIsaMatchFragment) a.getSupportFragmentManager().findFragmentByTag("ItIsaMatchFragment");
        assertTrue(has("like", me, other.getId()));
        assertEquals(other.getUsername(), ((TextView) dialog.requireView().findViewById(R.id.tvUsername)).getText().toString());
        // The match dialog names the other user and starts the confetti.
        assertTrue(((KonfettiView) dialog.requireView().findViewById(R.id.viewKonfetti)).isActive());

        // Chat closes the dialog and starts ChatActivity with the matched user as a serializable
        // extra.
        dialog.requireView().findViewById(R.id.chat).performClick();
        idle(100);
        assertFalse(dialog.isAdded());
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.getId(), ((User) chat.getSerializableExtra(ChatActivity.INTENT_USER)).getId());
    }

    @Test
    public void aBasicUserPastTheDailyLikeLimitGetsTheSubscriptionScreen() {
        int me = signUp("match");
        DashboardActivity a = dashboard();
        MatchFragment f = openMatch(a);
        int other = f.getUsers().get(0).getId();
        // A limit of 0 means any like goes past the daily limit.
        store.likeLimit = 0;
        try {
            card(f.requireView().findViewById(R.id.card_stack_view), 0).findViewById(R.id.ivMatchLike).performClick();
            idle(500);
            TestBackend.await(() -> {
                Intent next = shadowOf(a).peekNextStartedActivity();
                return next != null && SubscriptionActivity.class.getName().equals(next.getComponent().getClassName());
            });
        } finally {
            // Set back to 10 after the test.
            store.likeLimit = 10;
        }
        // A like past the limit is not recorded.
        assertFalse(has("like", me, other));
    }

    @Test
    public void matchedUsersListMutualLikesAndLeaveTheCardsAsTheyWere() {
        int me = signUp("match");
        synchronized (store) {
            // Users 3 and 4 like back with a superlike, so both are mutual. User 5 is liked only
            // one way and must not be listed.
            for (int other : new int[]{3, 4}) {
                store.relate("like", me, other);
                store.relate("superlike", other, me);
            }
            store.relate("like", me, 5);
        }
        DashboardActivity a = dashboard();
        MatchFragment f = openMatch(a);
        List<User> cards = f.getUsers();
        f.requireView().findViewById(R.id.ivMatchedUsers).performClick();
        MatchedUserFragment matched = (MatchedUserFragment) top(a);
        RecyclerView grid = matched.requireView().findViewById(R.id.rvMatchedDetail);
        // Two users are listed, and the first row belongs to user 3, as the next lines check.
        TestBackend.await(() -> texts(laidOut(grid), R.id.item_name).equals(Arrays.asList("hans", "tom")));
        grid.getChildAt(0).findViewById(R.id.root).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, ((User) profile.getSerializableExtra(UserDetailActivity.INTENT_USER)).getId());

        a.onBackPressed();
        // Back returns to the same MatchFragment with an equal user list, so opening matched users
        // does not reload or reshuffle the cards.
        assertEquals(f, top(a));
        assertEquals(cards, f.getUsers());
    }

    @Test
    public void leavingTheMatchScreensReleasesTheirBusListeners() {
        signUp("match");
        DashboardActivity a = dashboard();
        // Counts bus listeners before the match screens open, so any listener they fail to release
        // shows up as a difference.
        int before = listeners();
        openMatch(a).requireView().findViewById(R.id.ivMatchedUsers).performClick();
        top(a);
        a.onBackPressed();
        top(a);
        a.onBackPressed();
        top(a);
        assertEquals(before, listeners());
    }

    @Test
    public void withoutASessionTheMatchTabSendsToPreRegister() {
        signUp("match");
        DashboardActivity a = dashboard();
        // Removing both token and auth simulates a signed-out session.
        UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication()).edit().remove("token").remove("auth").commit();
        a.findViewById(R.id.action_match).performClick();
        top(a);
        Intent pre = shadowOf(a).getNextStartedActivity();
        assertEquals(PreRegisterActivity.class.getName(), pre.getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsTheBackendsMessage() {
        signUp("match");
        DashboardActivity a = dashboard();
        // The action opens the match tab and hands back the activity, so showsUnavailable can
        // check that the backend's message is shown.
        TestBackend.showsUnavailable(() -> {
            a.findViewById(R.id.action_match).performClick();
            return a;
        });
    }

    /** Taps the bottom bar's Match item and waits for the cards. */
    private static MatchFragment openMatch(DashboardActivity a) {
        a.findViewById(R.id.action_match).performClick();
        MatchFragment f = (MatchFragment) top(a);
        // Cards are bound only after the users arrive, so the wait is followed by a short idle for
        // layout.
        TestBackend.await(() -> f.getUsers() != null);
        idle(100);
        return f;
    }

    private static View card(RecyclerView stack, int position) {
        // The item view at an adapter position. It throws a NullPointerException if that position
        // has no bound view holder.
        return stack.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle(long ms) {
        // Moves the main looper forward by this much simulated time, running anything posted in
        // that window.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
