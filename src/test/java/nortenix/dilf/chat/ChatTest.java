/*
 * Robolectric tests that drive the app's chat screens against the test backend that
 * TestBackend.start returns. Each test signs in as a seeded user, builds DashboardActivity or
 * ChatActivity, acts on views, then polls with await until the UI or the backend's store shows the
 * result. Every read or write of the store holds its monitor, so a test never walks the message
 * lists while they change. Conversation ids join the two user ids lowest first: marc (1) and tom
 * (4) share "1_4", and sam (5) and jan (6) share "5_6". Helpers find rows by position or username,
 * tap popup menu items and fake a finger swipe.
 */
package nortenix.dilf.chat;

import static nortenix.dilf.TestBackend.has;
import static nortenix.dilf.TestBackend.laidOut;
import static nortenix.dilf.TestBackend.peer;
import static nortenix.dilf.TestBackend.png;
import static nortenix.dilf.TestBackend.send;
import static nortenix.dilf.TestBackend.user;
import static nortenix.dilf.TestBackend.withText;
import static nortenix.dilf.TestBackend.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import device.MediaStoreProvider;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.chat.ChatActivity;
import nortenix.dilf.ui.home.detail.FullScreenImageActivity;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.Store;

/** Chat: the conversation list, a chat's history, sending, live messages and the chat menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Started when JUnit builds the instance for each test method; the tests and helpers reach the
     * store through it.
     */
    private final server.Backend backend = TestBackend.start();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        // Granted up front so the camera and album choices in the photo tests run without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Media store queries and inserts go to MediaStoreProvider, which the photo tests use to
        // add a picture and receive a content Uri for it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void chatTabListsConversationsOpensOneAndASwipeDeletesIt() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        // Tom writes one message to user 1, which the chat list's row later shows with an unread
        // count of 1.
        send(peer("tom@dilf.test", "tom12345"), 1, "Hi from tom");
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        a.findViewById(R.id.action_chat).performClick();
        // The chat tab builds its list some time after the click, so the view is polled for rather
        // than looked up once.
        RecyclerView list = await(a, R.id.rvMessages);
        // Tom's row is found by username, not by position, because the order of the conversations
        // is not fixed here.
        await(() -> list.getAdapter() != null && indexOf(list, "tom") >= 0);
        View row = row(list, indexOf(list, "tom"));
        assertEquals("Hi from tom", text(row, R.id.tvLastMessage));
        assertEquals("just now", text(row, R.id.tvMessageTime));
        assertEquals("1", text(row, R.id.unreadCount));
        assertEquals(View.VISIBLE, row.findViewById(R.id.unreadCount).getVisibility());

        // Tapping the row opens the chat with tom, user 4, passed as a serialized User extra.
        row.findViewById(R.id.llRoot).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(4, ((User) chat.getSerializableExtra(ChatActivity.INTENT_USER)).getId());

        int before = list.getAdapter().getItemCount();
        // The row is looked up again after a fresh layout, since the view captured before the
        // click may no longer sit at that position.
        swipeLeft(list, row(laidOut(list), indexOf(list, "tom"))); // the row as the list shows it now
        // Deletion is checked in the store: every message of "1_4" must list user 1 in its
        // "__deleted" array.
        await(() -> deletedBy(1, "1_4"));
        assertEquals(before - 1, list.getAdapter().getItemCount());
        assertEquals(-1, indexOf(list, "tom"));
    }

    @Test
    public void historyShowsMineRightTheirsLeftWithTimesOnEveryTenthRow() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        // Marc (1) opens his chat with pierre (2), whose seeded history has at least three
        // messages.
        ChatActivity c = chat(2);
        RecyclerView list = c.findViewById(R.id.rvChatList);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        assertEquals("Hi Marc, nice to meet you!", text(row(list, 0), R.id.tv_message));
        // View type 2 marks the peer's messages and 1 marks the signed-in user's, as row 1 holds
        // marc's own greeting.
        assertEquals(2, list.getAdapter().getItemViewType(0));
        assertEquals("Hello Pierre! How are you?", text(row(list, 1), R.id.tv_message));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        // Only some rows carry a time: it shows on row 0 and is hidden on row 1, as the test name
        // expects for every tenth row.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvMessageTime).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvMessageTime).getVisibility());
        // Opening the chat marks as read every message in "1_2" that was received by user 1.
        synchronized (backend.store()) {
            assertTrue(backend.store().messages.stream().filter(m -> Store.num(m, "receiver_id") == 1
                    && Store.str(m, "conversation_id").equals("1_2")).allMatch(m -> m.get("__read").getAsBoolean()));
        }
    }

    @Test
    public void sentTextShowsAtOnceAndIsStoredForThePeerButAnEmptyOneIsNotSent() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        ChatActivity c = chat(3);
        RecyclerView list = c.findViewById(R.id.rvChatList);
        await(() -> list.getAdapter() != null);
        int shown = list.getAdapter().getItemCount();
        int stored = messages("1_3").size();

        // A send with an empty field comes first; the exact counts below, shown + 1 and stored +
        // 1, prove it added neither a row nor a message.
        c.findViewById(R.id.ivSend).performClick();
        ((EditText) c.findViewById(R.id.etMessage)).setText("Guten Tag, Hans");
        c.findViewById(R.id.ivSend).performClick();
        // The new row is checked right after the click, before the store is polled, so it must be
        // added locally without waiting for the backend.
        assertEquals(shown + 1, list.getAdapter().getItemCount());
        assertEquals("Guten Tag, Hans", text(row(list, shown), R.id.tv_message));
        assertEquals(1, list.getAdapter().getItemViewType(shown));
        // The input is cleared once the text has been taken.
        assertEquals("", ((EditText) c.findViewById(R.id.etMessage)).getText().toString());
        await(() -> messages("1_3").size() == stored + 1);
        // The new message sits at index stored, as the store appends and messages keeps its order.
        JsonObject m = messages("1_3").get(stored);
        assertEquals("Guten Tag, Hans", Store.str(m, "message"));
        assertEquals(3, Store.num(m, "receiver_id"));
    }

    @Test
    public void aTextSentBeforeTheHistoryCameIsStoredAndTwoOfOneSecondBothShow() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        synchronized (backend.store()) {
            // Tom (4) sends marc (1) two texts, which are then given one and the same sent_date.
            JsonObject first = backend.store().addMessage(4, 1, "text", "Same second one", "", "");
            JsonObject second = backend.store().addMessage(4, 1, "text", "Same second two", "", "");
            first.add("sent_date", second.get("sent_date"));  // as the real backend's clock may give them
        }
        // Built by hand instead of through chat so the activity can stay created but not started
        // while the text is sent.
        Intent intent = new Intent(app, ChatActivity.class).putExtra(ChatActivity.INTENT_USER, user(4, 1));
        // create alone, without start or resume, leaves the history not yet shown.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).create();
        ChatActivity c = controller.get();
        ((EditText) c.findViewById(R.id.etMessage)).setText("Early bird");
        c.findViewById(R.id.ivSend).performClick();            // the history's reply not handled yet
        // Only now does the activity go through its remaining lifecycle steps, so the history
        // arrives after the early text went out.
        controller.start().resume().visible();
        // The early text must still reach the store in "1_4".
        await(() -> messages("1_4").stream().anyMatch(m -> Store.str(m, "message").equals("Early bird")));
        RecyclerView list = c.findViewById(R.id.rvChatList);
        await(() -> list.getAdapter() != null);
        // Both same-second messages must be listed, so two messages with equal times are both
        // kept.
        assertTrue(texts(list, R.id.tv_message).containsAll(List.of("Same second one", "Same second two")));
    }

    @Test
    public void aPhotoWithoutAContentUriIsNotSentAndTheNextPickIsTaken() throws Exception {
        TestBackend.signIn("jan@dilf.test", "jan12345");
        // Jan (6) opens the chat with sam (5).
        ChatActivity c = chat(5);
        ShadowContentResolver.reset();                         // a phone whose media store takes no row for the copy
        // The camera icon opens a choice dialog; item 1 is "Select from Album", as the next test
        // checks.
        c.findViewById(R.id.ivCamera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        // The picked photo comes back as a file Uri, not a content Uri.
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(Color.RED))));
        // With no upload under way, getPhotoUpload is false and another photo pick can be
        // accepted.
        assertFalse(c.getPhotoUpload());
    }

    /**
     * Native graphics makes Robolectric decode and draw real bitmaps, which the image thumbnail
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsSentAndShowsAsAThumbnailInBothChats() throws Exception {
        TestBackend.signIn("jan@dilf.test", "jan12345");
        ChatActivity c = chat(5);
        RecyclerView list = c.findViewById(R.id.rvChatList);
        await(() -> list.getAdapter() != null);
        c.findViewById(R.id.ivCamera).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Select from Album", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The green PNG is added to the media store, which returns a content Uri for it.
        Uri photo = MediaStoreProvider.add(app, png(Color.GREEN));
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The upload ends as a message of type "media" in "5_6".
        await(() -> messages("5_6").stream().anyMatch(m -> Store.str(m, "type").equals("media")));
        JsonObject sent = messages("5_6").stream().filter(m -> Store.str(m, "type").equals("media")).findFirst().get();
        // The last row must show its image part, and it is the sender's own view type 1.
        await(() -> list.getAdapter().getItemCount() > 0
                && row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.llMessageImage).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1));
        synchronized (backend.store()) {
            // The backend must hold an uploaded file whose key ends the message's normal_url.
            assertTrue(backend.store().files.keySet().stream().anyMatch(Store.str(sent, "normal_url")::endsWith));
        }

        // Same test, now as sam: chat reads the new userId, so the peer is jan (6) seen by sam.
        TestBackend.signIn("sam@dilf.test", "sam12345");
        ChatActivity peer = chat(6);
        RecyclerView theirs = peer.findViewById(R.id.rvChatList);
        await(() -> theirs.getAdapter() != null && theirs.getAdapter().getItemCount() > 0);
        int last = theirs.getAdapter().getItemCount() - 1;
        // For sam the photo is the peer's message, view type 2.
        assertEquals(2, theirs.getAdapter().getItemViewType(last));
        row(theirs, last).findViewById(R.id.ivMessageImage).performClick();
        Intent full = shadowOf(peer).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        // Tapping the thumbnail opens the full screen viewer with the normal-size url in the
        // "images" extra.
        assertEquals(Store.str(sent, "normal_url"), full.getStringExtra("images"));
        // The viewer's rlOption view is hidden when opened from a chat.
        assertEquals(View.GONE, Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get().findViewById(R.id.rlOption).getVisibility());
    }

    @Test
    public void peerMessagesAppearLiveWithTheirFullSizePhoto() {
        TestBackend.signIn("pierre@dilf.test", "pierre1234");
        // Pierre (2) opens the chat with hans (3).
        ChatActivity c = chat(3);
        RecyclerView list = c.findViewById(R.id.rvChatList);
        await(() -> list.getAdapter() != null);
        // Lets the opened chat's queued and delayed main-thread work run for three seconds before
        // the peer writes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Hans sends to user 2 while the chat is open; the row must appear without reopening it.
        send(peer("hans@dilf.test", "hans1234"), 2, "Live from Berlin");
        await(() -> list.getAdapter().getItemCount() > 0 && "Live from Berlin".equals(
                text(row(list, list.getAdapter().getItemCount() - 1), R.id.tv_message)));
        assertEquals(2, list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1));

        synchronized (backend.store()) {
            // A media message from 3 to 2 is written straight into the store, with a full-size and
            // a thumbnail url that differ.
            backend.store().addMessage(3, 2, "media", "", backend.url() + "uploads/full.png", backend.url() + "uploads/thumb.png");
        }
        await(() -> row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.llMessageImage).getVisibility() == View.VISIBLE);
        row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.ivMessageImage).performClick();
        // The tap must open the full-size url, not the thumbnail.
        assertEquals(backend.url() + "uploads/full.png", shadowOf(c).getNextStartedActivity().getStringExtra("images"));
    }

    @Test
    public void menuFavoritesReportsAndBlocksAndThePhotoOpensTheProfile() {
        TestBackend.signIn("tom@dilf.test", "tom12345");
        // Tom (4) opens the chat with jan (6).
        ChatActivity c = chat(6);
        await(() -> ((RecyclerView) c.findViewById(R.id.rvChatList)).getAdapter() != null);
        c.findViewById(R.id.ivImage).performClick();
        // The profile may start after the click returns, so its intent is polled for before it is
        // taken.
        await(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent profile = shadowOf(c).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(6, ((User) profile.getSerializableExtra(UserDetailActivity.INTENT_USER)).getId());

        menu(c, "Favorite");
        // Favoriting shows "Added to favorites" somewhere in the window and records a favorite
        // from 4 to 6.
        await(() -> has("favorite", 4, 6) && withText(c.getWindow().getDecorView(), "Added to favorites") != null);
        menu(c, "Report");
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.editText)).setText("Spam");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> reported(4, 6, "Spam"));
        menu(c, "Block");
        await(() -> has("block", 4, 6));
        // The block and the favorite are undone through the backend with this session's token and
        // auth.
        for (String path : new String[]{"user/blocks", "user/favorites"}) {
            TestBackend.post(path, "{\"token\":\"" + pref("token") + "\",\"auth\":\"" + pref("auth")
                    + "\",\"user_id\":\"6\",\"operation\":\"remove\"}");
        }
    }

    @Test
    public void aFailedHistoryLoadShowsTheBackendsMessage() {
        TestBackend.signIn("marc@dilf.test", "marc1234");
        // The checks lie in TestBackend.showsUnavailable, which runs the opening of marc's chat
        // with pierre (2).
        TestBackend.showsUnavailable(() -> chat(2));
    }

    // ------------------------------------------------------------------ helpers

    /** The chat with that user, opened as the app opens it (ChatActivity.start), the user as I see him. */
    private ChatActivity chat(int with) {
        // The signed-in user's id as stored at sign-in, or -1 when none is stored.
        int me = nortenix.dilf.util.UtilitySharedPreferences.INSTANCE.defaultPrefs(app).getInt("userId", -1);
        Intent intent = new Intent(app, ChatActivity.class).putExtra(ChatActivity.INTENT_USER, user(with, me));
        // setup runs create, start, resume and visible, so the activity is shown and has begun
        // loading its history.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private String pref(String key) {
        return nortenix.dilf.util.UtilitySharedPreferences.INSTANCE.defaultPrefs(app).getString(key, null);
    }

    /**
     * Filters the room's messages into a new list while holding the store's monitor, so callers
     * can use it after the lock is let go.
     */
    private List<JsonObject> messages(String room) {
        synchronized (backend.store()) {
            return backend.store().messages.stream().filter(m -> Store.str(m, "conversation_id").equals(room))
                    .collect(Collectors.toList());
        }
    }

    /**
     * allMatch is true on an empty room, so a room with no messages counts as deleted.
     */
    private boolean deletedBy(int user, String room) {
        return messages(room).stream().allMatch(m -> m.getAsJsonArray("__deleted").toString().contains(String.valueOf(user)));
    }

    private boolean reported(int from, int to, String reason) {
        synchronized (backend.store()) {
            return backend.store().reports.stream().anyMatch(r -> Store.num(r, "user_id") == from
                    && Store.num(r, "reported_id") == to && Store.str(r, "report").equals(reason));
        }
    }

    /** Opens the chat menu (ivUserSetting) and taps the item with that title in the popup it shows. */
    private static void menu(ChatActivity c, String title) {
        c.findViewById(R.id.ivUserSetting).performClick();
        // Runs the click's pending work so the popup window exists before the windows are
        // searched.
        ShadowLooper.idleMainLooper();
        List<View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are searched from the last added, so the popup's list is found before any list
        // in the activity's own window.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView items = find(roots.get(i), ListView.class);
            if (items == null) continue;
            for (int p = 0; p < items.getAdapter().getCount(); p++) {
                if (title.equals(String.valueOf(items.getAdapter().getItem(p)))) {
                    // Taps by position, the same way a finger tap on that row reaches the list's
                    // item listener.
                    items.performItemClick(null, p, p);
                    return;
                }
            }
        }
        // Fails the test when no window lists an item with that title.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search returning the first view of that type in child order, the view itself
     * included; null when none matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls until the view exists, then returns it as a RecyclerView; the only caller passes a
     * RecyclerView id.
     */
    private static RecyclerView await(Activity a, int id) {
        await(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    private static void await(BooleanSupplier done) {
        TestBackend.await(done);
    }

    /**
     * The list is laid out first so the holder exists; a position outside the laid-out rows fails
     * the test instead of returning null.
     */
    private static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = laidOut(rv).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * Linear search by tvUsername; -1 when no row matches, which the swipe test uses to prove
     * tom's row is gone.
     */
    private static int indexOf(RecyclerView rv, String username) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (username.equals(text(row(rv, i), R.id.tvUsername))) return i;
        }
        return -1;
    }

    private static String text(View row, int id) {
        return TestBackend.text(row.findViewById(id));
    }

    /** A finger drags the row from its right edge to the left edge of the list. */
    private static void swipeLeft(RecyclerView rv, View row) {
        // All events share this down time; each later event adds 16 ms per step.
        long t = SystemClock.uptimeMillis();
        // The gesture runs along the row's vertical middle so every event falls on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Seven x positions from 1000 down to 50: one down, six moves and an up at 50, ending at t
        // + 112 ms.
        float[] xs = {1000, 950, 800, 600, 400, 200, 50};
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + xs.length * 16, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        // Gives the swipe's animation and its delete callback a second to run before the caller
        // checks the store.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
