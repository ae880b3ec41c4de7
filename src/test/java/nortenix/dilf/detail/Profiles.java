package nortenix.dilf.detail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.event.UserEvent;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.util.RxBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import rx.Subscription;
import server.Backend;
import server.Store;

/** Test set-up for the profile tests: fresh accounts made through the backend's own calls. */
final class Profiles {
    private static int count;

    private Profiles() {
    }

    /** Registers "<name><n>" with the backend, then posts json (fields of user/profile, user/location...) to each path; answers the account's data. */
    static JsonObject register(String name, String... pathsAndJson) {
        String username = name + (++count), token = TestBackend.post("device/register",
                "{\"type\":\"android\",\"language\":\"en\",\"app_version\":\"1\"}").get("token").getAsString();
        JsonObject data = TestBackend.post("user/register", "{\"token\":\"" + token + "\",\"username\":\"" + username + "\",\"email\":\""
                + username + "@dilf.test\",\"password\":\"pass1234\",\"birth_year\":\"1970\",\"country\":\"France\"}");
        String keys = "\"token\":\"" + token + "\",\"auth\":\"" + data.get("auth").getAsString() + "\",";
        for (int i = 0; i < pathsAndJson.length; i += 2) TestBackend.post(pathsAndJson[i], "{" + keys + pathsAndJson[i + 1] + "}");
        data.addProperty("token", token);
        data.addProperty("id", data.getAsJsonObject("user").get("id").getAsInt());
        return data;
    }

    /** A fresh account, signed in on the app (test set-up), at these coordinates; answers its id. */
    static int signUp(String name, String lat, String lng) {
        JsonObject a = register(name, "user/location", "\"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"");
        TestBackend.signIn(a.getAsJsonObject("user").get("email").getAsString(), "pass1234");
        return a.get("id").getAsInt();
    }

    /** The user as a list row hands it on: the backend's view of them for the viewer. */
    static User user(int id, Integer viewer) {
        Store s = TestBackend.start().store();
        synchronized (s) {
            return new Gson().fromJson(s.view(id, viewer, null), User.class);
        }
    }

    /** The profile screen, opened with the intent UserDetailActivity.start builds. */
    static UserDetailActivity open(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra(UserDetailActivity.INTENT_USER, user);
        return Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
    }

    /** The profile screen once user/profile's reply (a UserEvent for that user) has come back to it. */
    static UserDetailActivity openAndRefresh(User user) {
        List<UserEvent> replies = new ArrayList<>();
        Subscription sub = RxBus.INSTANCE.listen(UserEvent.class).subscribe(e -> {
            if (e.getUser().getId() == user.getId()) replies.add(e);
        });
        try {
            UserDetailActivity a = open(user);
            TestBackend.await(() -> !replies.isEmpty());
            return a;
        } finally {
            sub.unsubscribe();
        }
    }

    static boolean has(String type, int from, int to) {
        Backend b = TestBackend.start();
        synchronized (b.store()) {
            return b.store().has(type, from, to);
        }
    }

    static int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The first view under root whose text is exactly text, or null. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
