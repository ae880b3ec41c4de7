package nortenix.dilf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.util.RxBus;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import rx.subjects.PublishSubject;
import server.Backend;

/**
 * The replacement backend, started in-process once per test JVM; the app's backend setting
 * (the system property "backend.url", read by DConstants.image_path_url) points at it.
 */
public final class TestBackend {
    private static Backend backend;

    /** The activities the tests' apps have created and not destroyed; see closeEarlierApps. */
    private static final List<Activity> screens = new ArrayList<>();
    private static Application tracked;

    private TestBackend() {
    }

    /**
     * Starts the backend (once) before the app's classes read the setting. Each Robolectric sandbox
     * (e.g. a test class in another graphics mode) loads this class anew and starts its own, and
     * the setting is JVM-wide: so it is pointed again at this sandbox's backend on every call.
     */
    public static synchronized Backend start() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("backend.url", backend.url());
        closeEarlierApps();
        return backend;
    }

    /** Posts a JSON body to the backend and answers its "data" object. */
    public static JsonObject post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start().url() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!reply.get("status").getAsBoolean()) throw new AssertionError(reply.toString());
                return reply.getAsJsonObject("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Test set-up for a signed-in session: registers a device and signs in with the backend,
     * then stores the session keys where the app's sign-in stores them.
     */
    public static SharedPreferences signIn(String email, String password) {
        freshProcess();
        String token = post("device/register", "{\"language\":\"en\",\"type\":\"android\",\"app_version\":\"1.0.2\"}")
                .get("token").getAsString();
        JsonObject login = post("user/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"token\":\"" + token + "\"}");
        JsonObject user = login.getAsJsonObject("user");
        SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication());
        prefs.edit().putString("token", token).putString("auth", login.get("auth").getAsString())
                .putString("chat", login.get("chat").getAsString()).putInt("userId", user.get("id").getAsInt())
                .putString("user", user.toString()).putBoolean("ispro", user.get("is_pro").getAsBoolean())
                .putBoolean("adminpro", user.get("is_admin_pro").getAsBoolean()).commit();
        return prefs;
    }

    /**
     * Each test starts a new app, whose process would start clean, but earlier tests' screens live
     * on in the test JVM. Their dashboards never pause, so their minute timers go on looking up
     * and sending locations (and setting the static last location): they are stopped here, as a
     * pause would stop them, and this test's app is watched for the next test to do the same.
     */
    private static void closeEarlierApps() {
        Application app = RuntimeEnvironment.getApplication();
        screens.removeIf(a -> {
            if (a.getApplication() == app) return false;
            if (a instanceof DashboardActivity) ((DashboardActivity) a).stopTimerTask();
            return true;
        });
        if (tracked != app) {
            tracked = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle state) { screens.add(a); }
                public void onActivityStarted(Activity a) { }
                public void onActivityResumed(Activity a) { }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle state) { }
                public void onActivityDestroyed(Activity a) { screens.remove(a); }
            });
        }
    }

    /**
     * The bus listeners and the snackbar queue are static too: a listener of a screen whose app is
     * gone may throw, and then the bus stops delivering that event; a snackbar whose timeout went
     * with the old main looper's queue stays "current" and holds back every later one.
     */
    private static void freshProcess() {
        try {
            Field publisher = RxBus.class.getDeclaredField("publisher");
            publisher.setAccessible(true);
            Field state = PublishSubject.class.getDeclaredField("state");
            state.setAccessible(true);
            @SuppressWarnings("unchecked")
            AtomicReference<Object> subscribers = (AtomicReference<Object>) state.get(publisher.get(null));
            Field empty = subscribers.getClass().getDeclaredField("EMPTY");
            empty.setAccessible(true);
            subscribers.set(empty.get(null));
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays a list out at a phone's width (1080 px), tall enough to hold every row these tests read. */
    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Runs the main looper until done holds, as the app's background calls come back. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
