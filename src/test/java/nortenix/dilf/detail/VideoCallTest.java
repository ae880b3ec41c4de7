package nortenix.dilf.detail;

import static nortenix.dilf.detail.Profiles.open;
import static nortenix.dilf.detail.Profiles.register;
import static nortenix.dilf.detail.Profiles.signUp;
import static nortenix.dilf.detail.Profiles.tap;
import static nortenix.dilf.detail.Profiles.text;
import static nortenix.dilf.detail.Profiles.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import nortenix.dilf.IncomingCallActivity;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.firebase.MyGcmListenerService;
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
    private final Store store = TestBackend.start().store();

    private String call(int caller, int callee) {
        synchronized (store) {
            return store.calls.stream().filter(c -> Store.num(c, "caller") == caller && Store.num(c, "callee") == callee)
                    .map(c -> Store.str(c, "status")).reduce((a, b) -> b).orElse("");
        }
    }

    /** The push the backend's call records stand for, delivered to the app's messaging service. */
    private static void push(String type, int from, String name) {
        Bundle data = new Bundle();
        data.putString("alert", name + " is calling you");
        data.putString("custom", "{\"a\":{\"notification_type\":\"" + type + "\",\"user_id\":" + from + ",\"user_name\":\"" + name + "\"}}");
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static <T extends Activity> T launch(Intent started, Class<T> screen) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void callButtonStartsTheCallAndHangUpEndsIt() {
        int me = signUp("dcaller", "48.8", "2.3");
        JsonObject peer = register("dcallee");
        int id = peer.get("id").getAsInt();
        UserDetailActivity a = open(user(id, me));
        tap(a.findViewById(R.id.userVideo));
        VideoChatViewActivity v = launch(shadowOf(a).getNextStartedActivity(), VideoChatViewActivity.class);
        TestBackend.await(() -> call(me, id).equals("ringing"));
        TestBackend.await(() -> text(v.findViewById(R.id.tvPeerName)).equals(peer.getAsJsonObject("user").get("username").getAsString()));
        tap(v.findViewById(R.id.btnEndCall));
        assertTrue(v.isFinishing());
        TestBackend.await(() -> call(me, id).equals("ended"));
    }

    @Test
    public void incomingCallPushAnswersIntoTheCallWhichThePeersHangUpCloses() {
        int me = signUp("danswerer", "48.8", "2.3");
        int peer = register("dringer").get("id").getAsInt();
        push("init_call", peer, "dringer");
        IncomingCallActivity incoming = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), IncomingCallActivity.class);
        assertEquals("dringer is calling you.", text(incoming.findViewById(R.id.incomingCallDescription)));
        tap(incoming.findViewById(R.id.answerCallButton));
        assertTrue(incoming.isFinishing());
        Intent answered = shadowOf(incoming).getNextStartedActivity();
        assertEquals(peer, answered.getIntExtra("remoteId", 0));
        assertEquals(me, answered.getIntExtra("myId", 0));
        VideoChatViewActivity v = launch(answered, VideoChatViewActivity.class);

        push("end_call", peer + 1, "someone");
        assertFalse(v.isFinishing());
        push("end_call", peer, "dringer");
        assertTrue(v.isFinishing());

        push("init_call", peer, "dringer");
        IncomingCallActivity again = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), IncomingCallActivity.class);
        tap(again.findViewById(R.id.rejectCallButton));
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
