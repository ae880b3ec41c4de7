/*
 * Robolectric tests for push messages: TestBackend.push delivers a push of a given type and
 * returns the intent its notification would start. Tests open DashboardActivity with that intent
 * and check which screen shows and where the rows of the notifications list lead. The others check
 * the chat badge after a message push, how many backend listeners the notifications fragment adds
 * and removes, and that a refreshed push token reaches the backend. The list and row helpers yield
 * null until the fragment and the row exist, so they can be polled.
 */
package nortenix.dilf.chat;

import static nortenix.dilf.TestBackend.listeners;
import static nortenix.dilf.TestBackend.peer;
import static nortenix.dilf.TestBackend.push;
import static nortenix.dilf.TestBackend.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.firebase.MyGcmListenerService;
import nortenix.dilf.firebase.RegistrationIntentService;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.chat.MessagesFragment;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.ui.home.notificatios.NotificationFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.Store;

/** Push messages and the notifications list they open. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Started when JUnit builds the instance for each test method; tests read and write its store
     * under the store's monitor.
     */
    private final server.Backend backend = TestBackend.start();
    private final Application app = RuntimeEnvironment.getApplication();

    // ------------------------------------------------------------------ tests

    @Test
    public void pushNotificationOpensTheNotificationsWhoseRowsOpenTheProfileOrTheStore() {
        TestBackend.signIn("hans@dilf.test", "hans1234");
        // peer signs jan in and returns his session, token at index 0 and auth at index 1, used
        // for the raw request below.
        String[] jan = peer("jan@dilf.test", "jan12345");
        // Jan (6) favorites hans (3), giving the favorite notification its source.
        TestBackend.post("user/favorites", "{\"token\":\"" + jan[0] + "\",\"auth\":\"" + jan[1] + "\",\"user_id\":\"3\",\"operation\":\"add\"}");
        send(jan, 3, "Hallo Hans");
        synchronized (backend.store()) {
            // An "update" notification with this text is written straight into the store.
            backend.store().notify("update", 2, 3, "A new version of DILF is out");
        }
        Intent tap = push("favorite", 6, "jan", "jan added you to favorites");
        push("message", 6, "jan", "jan sent you a message");   // a newer notification leaves this one's screen as it was
        // The favorite push's intent asks for the notifications screen.
        assertTrue(tap.getBooleanExtra("isNeedNotifScreen", false));

        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class, tap).setup().get();
        TestBackend.await(() -> list(a, NotificationFragment.class, R.id.rvNotifications) != null);
        RecyclerView list = list(a, NotificationFragment.class, R.id.rvNotifications);
        // The message push gets no row in the notifications list.
        assertNull(row(list, "jan sent you a message"));
        row(list, "A new version of DILF is out").performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update row opens the store's page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        row(list, "jan added you to favorites").performClick();
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        // The favorite row opens jan's profile, user 6.
        assertEquals(6, ((User) profile.getSerializableExtra(UserDetailActivity.INTENT_USER)).getId());
    }

    @Test
    public void messagePushRefreshesTheChatBadgeAndItsNotificationOpensTheChatTab() {
        TestBackend.signIn("sam@dilf.test", "sam12345");
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The badge is read only after the conversations have loaded, so before is the loaded
        // count.
        TestBackend.await(() -> a.getConversations() != null);
        int before = badge(a);
        // Pierre writes to sam (5); the following message push must raise the badge by exactly
        // one.
        send(peer("pierre@dilf.test", "pierre1234"), 5, "Bonjour Sam");
        Intent tap = push("message", 2, "pierre", "pierre sent you a message");
        TestBackend.await(() -> badge(a) == before + 1);
        // A message push's intent asks for the chat screen instead of the notifications.
        assertTrue(tap.getBooleanExtra("isNeedChatScreen", false));

        DashboardActivity opened = Robolectric.buildActivity(DashboardActivity.class, tap).setup().get();
        TestBackend.await(() -> list(opened, MessagesFragment.class, R.id.rvMessages) != null);
        // Opening with that intent selects the chat item in the bottom bar and shows
        // MessagesFragment.
        assertTrue(opened.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.customBottomBar)
                .getMenu().findItem(R.id.action_chat).isChecked());
    }

    @Test
    public void theNotificationsListenOnceAndStopWhenLeft() throws Exception {
        TestBackend.signIn("hans@dilf.test", "hans1234");
        DashboardActivity a = TestBackend.dashboard();
        int before = listeners();
        a.addFragment(new NotificationFragment(), "notifications");
        TestBackend.await(() -> TestBackend.shown(a, NotificationFragment.class) != null);
        // The fragment adds exactly two backend listeners, one for its list and one for its
        // errors.
        assertEquals(before + 2, listeners());   // its list and its errors
        a.onBackPressed();
        // The back press only queues the fragment's removal; running it now lets the count drop
        // before it is read.
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals(before, listeners());
    }

    @Test
    public void refreshedPushTokenReachesTheBackend() {
        TestBackend.signIn("pierre@dilf.test", "pierre1234");
        // A new token makes the service start RegistrationIntentService; Robolectric only records
        // that start.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onNewToken("fcm-new-token");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        // The recorded intent is run by hand, which sends the token to the backend.
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().startCommand(0, 1);
        TestBackend.await(() -> {
            synchronized (backend.store()) {
                // The token is stored under "__push" in the users entry at 2, pierre's.
                return "fcm-new-token".equals(Store.str(backend.store().users.get(2), "__push"));
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    /** The unread count on the chat item's badge, 0 without one. */
    private static int badge(DashboardActivity a) {
        TextView badge = a.findViewById(R.id.badge_text_view);
        // parseInt fails the test if the badge text is not a number.
        return badge == null ? 0 : Integer.parseInt(badge.getText().toString());
    }

    /** The fragment's list once it has rows. */
    private static RecyclerView list(DashboardActivity a, Class<? extends Fragment> type, int id) {
        Fragment f = TestBackend.shown(a, type);
        // Null while the fragment is not shown or has no view yet.
        RecyclerView rv = f == null || f.getView() == null ? null : f.getView().findViewById(id);
        // Null also for a list with no rows, so callers polling on it wait for data, not just for
        // the view.
        if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) return null;
        return TestBackend.laidOut(rv);
    }

    private static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Every position must have a holder, which holds because list() hands out a laid-out
            // list.
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            assertNotNull(holder);
            if (text.equals(((TextView) holder.itemView.findViewById(R.id.notifText)).getText().toString())) {
                // The clickable root inside the row is returned, not the row itself.
                return holder.itemView.findViewById(R.id.root);
            }
        }
        return null;
    }
}
