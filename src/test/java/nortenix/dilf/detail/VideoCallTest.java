/*
 * Tests video calls both ways against the in-process backend. An outgoing call starts from the
 * profile's video button, opens VideoChatViewActivity, and is checked through the status of the
 * matching record in store.calls. An incoming call arrives as an init_call push that opens
 * IncomingCallActivity, where the user answers into the call screen or rejects it. An end_call
 * push from the peer closes the call screen. Screens are started by the app and then built from
 * Robolectric's queue of started intents with launch.
 */
package nortenix.dilf.detail;

import static nortenix.dilf.TestBackend.open;
import static nortenix.dilf.TestBackend.push;
import static nortenix.dilf.TestBackend.register;
import static nortenix.dilf.TestBackend.signUp;
import static nortenix.dilf.TestBackend.tap;
import static nortenix.dilf.TestBackend.text;
import static nortenix.dilf.TestBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.gson.JsonObject;
import nortenix.dilf.IncomingCallActivity;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.ui.videoChat.VideoChatViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.Store;

/** The video call: started from a profile, ended by either side, and an incoming call from a push. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * A new instance per test means the backend is started for each test.
     */
    private final Store store = TestBackend.start().store();

    /**
     * Returns the status of the newest record for this caller and callee: reduce keeps the last
     * match, and an empty string when there is none lets await keep polling until the backend
     * creates the call.
     */
    private String call(int caller, int callee) {
        synchronized (store) {
            return store.calls.stream().filter(c -> Store.num(c, "caller") == caller && Store.num(c, "callee") == callee)
                    .map(c -> Store.str(c, "status")).reduce((a, b) -> b).orElse("");
        }
    }

    /**
     * Checks that the intent targets the expected screen, then creates and resumes that screen
     * from the intent itself.
     */
    private static <T extends Activity> T launch(Intent started, Class<T> screen) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void callButtonStartsTheCallAndHangUpEndsIt() {
        int me = signUp("dcaller");
        JsonObject peer = register("dcallee");
        int id = peer.get("id").getAsInt();
        UserDetailActivity a = open(user(id, me));
        tap(a.findViewById(R.id.userVideo));
        VideoChatViewActivity v = launch(shadowOf(a).getNextStartedActivity(), VideoChatViewActivity.class);
        // The backend must hold a ringing call from this viewer, and the call screen must show the
        // peer's username from the registration reply.
        TestBackend.await(() -> call(me, id).equals("ringing"));
        TestBackend.await(() -> text(v.findViewById(R.id.tvPeerName)).equals(peer.getAsJsonObject("user").get("username").getAsString()));
        // Hanging up finishes the screen at once; the backend's status changes to ended
        // afterwards.
        tap(v.findViewById(R.id.btnEndCall));
        assertTrue(v.isFinishing());
        TestBackend.await(() -> call(me, id).equals("ended"));
    }

    @Test
    public void incomingCallPushAnswersIntoTheCallWhichThePeersHangUpCloses() {
        int me = signUp("danswerer");
        int peer = register("dringer").get("id").getAsInt();
        push("init_call", peer, "dringer", "dringer is calling you");
        // The push starts its screen from the application context, so the intent is taken from the
        // application's queue.
        IncomingCallActivity incoming = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), IncomingCallActivity.class);
        // The push message is shown with a full stop appended.
        assertEquals("dringer is calling you.", text(incoming.findViewById(R.id.incomingCallDescription)));
        tap(incoming.findViewById(R.id.answerCallButton));
        assertTrue(incoming.isFinishing());
        Intent answered = shadowOf(incoming).getNextStartedActivity();
        // The answer intent carries the peer as remoteId and the viewer as myId; 0 is only the
        // default when an extra is missing.
        assertEquals(peer, answered.getIntExtra("remoteId", 0));
        assertEquals(me, answered.getIntExtra("myId", 0));
        VideoChatViewActivity v = launch(answered, VideoChatViewActivity.class);

        // An end_call from any other sender id must leave the current call open.
        push("end_call", peer + 1, "someone", "Call ended");
        assertFalse(v.isFinishing());
        push("end_call", peer, "dringer", "Call ended");
        assertTrue(v.isFinishing());

        push("init_call", peer, "dringer", "dringer is calling you");
        IncomingCallActivity again = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), IncomingCallActivity.class);
        tap(again.findViewById(R.id.rejectCallButton));
        assertTrue(again.isFinishing());
        // Rejecting finishes the screen without starting the call screen.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
