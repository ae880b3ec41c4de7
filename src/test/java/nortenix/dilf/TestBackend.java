package nortenix.dilf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.File;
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
import javax.imageio.ImageIO;
import nortenix.dilf.domain.event.UserEvent;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.domain.model.UserLocation;
import nortenix.dilf.firebase.MyGcmListenerService;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.util.RxBus;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import rx.Subscription;
import rx.subjects.PublishSubject;
import server.Backend;
import server.Store;

/**
 * The replacement backend, started in-process once per test JVM; the app's backend setting
 * (the system property "backend.url", read by DConstants.image_path_url) points at it. Then the
 * tests' shared set-up (users, sessions, pushes) and their ways of reading and tapping the screen.
 */
public final class TestBackend {
    private static Backend backend;
    private static int count;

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
        String token = deviceToken();
        JsonObject login = post("user/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"token\":\"" + token + "\"}");
        JsonObject user = login.getAsJsonObject("user");
        SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication());
        prefs.edit().putString("token", token).putString("auth", login.get("auth").getAsString())
                .putString("chat", login.get("chat").getAsString()).putInt("userId", user.get("id").getAsInt())
                .putString("user", user.toString()).putBoolean("ispro", user.get("is_pro").getAsBoolean())
                .putBoolean("adminpro", user.get("is_admin_pro").getAsBoolean()).commit();
        return prefs;
    }

    private static String deviceToken() {
        return post("device/register", "{\"language\":\"en\",\"type\":\"android\",\"app_version\":\"1.0.2\"}").get("token").getAsString();
    }

    /** {token, auth} of a second signed-in user, acting through the backend's HTTP API. */
    public static String[] peer(String email, String password) {
        String token = deviceToken();
        return new String[]{token, post("user/login", "{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"token\":\"" + token + "\"}").get("auth").getAsString()};
    }

    /** The peer sends a chat text to that user. */
    public static void send(String[] peer, int to, String text) {
        post("chat/send/text", "{\"token\":\"" + peer[0] + "\",\"auth\":\"" + peer[1] + "\",\"message\":\""
                + text + "\",\"user_id\":\"" + to + "\",\"encr\":\"\"}");
    }

    /**
     * Registers a new user "<name><n>" (password "<name>pass") with the backend's own calls, then posts json
     * (fields of user/profile, user/location...) to each path as that user; answers the reply's data, with "id" and "token".
     */
    public static JsonObject register(String name, String... pathsAndJson) {
        String username = name + (++count), token = deviceToken();
        JsonObject data = post("user/register", "{\"token\":\"" + token + "\",\"username\":\"" + username + "\",\"email\":\""
                + username + "@dilf.test\",\"password\":\"" + name + "pass\",\"birth_year\":\"1970\",\"country\":\"France\"}");
        String keys = "\"token\":\"" + token + "\",\"auth\":\"" + data.get("auth").getAsString() + "\",";
        for (int i = 0; i < pathsAndJson.length; i += 2) post(pathsAndJson[i], "{" + keys + pathsAndJson[i + 1] + "}");
        data.addProperty("token", token);
        data.addProperty("id", data.getAsJsonObject("user").get("id").getAsInt());
        return data;
    }

    /** A new user as register makes it, these fields (ones the app cannot send: coordinates, pro...) set on its record, signed in; answers its id. */
    public static int signUp(String name, Object... fields) {
        int id = register(name).get("id").getAsInt();
        synchronized (start().store()) {
            for (int i = 0; i < fields.length; i += 2) start().store().users.get(id).add((String) fields[i], Store.json(fields[i + 1]));
        }
        signIn(Store.str(user(id), "email"), name + "pass");
        return id;
    }

    /** A copy of the user as the backend holds it now. */
    public static JsonObject user(int id) {
        synchronized (start().store()) {
            return start().store().users.get(id).deepCopy();
        }
    }

    /** The user as a list row hands it on: the backend's view of them for the viewer. */
    public static User user(int id, Integer viewer) {
        synchronized (start().store()) {
            return new Gson().fromJson(start().store().view(id, viewer, null), User.class);
        }
    }

    public static boolean has(String type, int from, int to) {
        synchronized (start().store()) {
            return start().store().has(type, from, to);
        }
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
     * While the backend answers every call with HTTP 503, runs the step (which makes the app's request and answers
     * the activity that shows its outcome), then waits, letting the clock move, for the backend's message on screen.
     */
    public static void showsUnavailable(java.util.function.Supplier<Activity> step) {
        start().unavailable = true;
        try {
            Activity a = step.get();
            await(() -> {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                return withText(a.findViewById(android.R.id.content), "Service unavailable") != null;
            });
        } finally {
            start().unavailable = false;
        }
    }

    /** How many listeners the app-wide bus has now. */
    public static int listeners() {
        try {
            Field publisher = RxBus.class.getDeclaredField("publisher");
            publisher.setAccessible(true);
            Field state = PublishSubject.class.getDeclaredField("state");
            state.setAccessible(true);
            return ((Object[]) ((AtomicReference<?>) state.get(publisher.get(null))).get()).length;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The bus listeners and the snackbar queue are static too: a listener of a screen whose app is
     * gone may throw, and then the bus stops delivering that event; a snackbar whose timeout went
     * with the old main looper's queue stays "current" and holds back every later one; the last
     * location is kept in memory only, so a new process starts without one.
     */
    private static void freshProcess() {
        UserLocation.INSTANCE.setLastLocation(null);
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

    /** The dashboard, opened as the app opens it after sign-in, once the cruise screen has had its first answer. */
    public static DashboardActivity dashboard() {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        await(a::getInitiateapi);
        return a;
    }

    /** The fragment on top of the dashboard's back stack, or the cruise screen under it. */
    public static Fragment top(DashboardActivity a) {
        FragmentManager fm = a.getSupportFragmentManager();
        fm.executePendingTransactions();
        int n = fm.getBackStackEntryCount();
        return fm.findFragmentByTag(n == 0 ? "cruisefragment" : fm.getBackStackEntryAt(n - 1).getName());
    }

    /** The newest fragment of that class the activity shows (dialogs included), or null. */
    public static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        a.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).getClass() == type && !all.get(i).isRemoving()) return type.cast(all.get(i));
        return null;
    }

    /** The profile screen, opened with the intent UserDetailActivity.start builds. */
    public static UserDetailActivity open(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra(UserDetailActivity.INTENT_USER, user);
        return Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
    }

    /** The profile screen once user/profile's reply (a UserEvent for that user) has come back to it. */
    public static UserDetailActivity openAndRefresh(User user) {
        List<UserEvent> replies = new ArrayList<>();
        Subscription sub = RxBus.INSTANCE.listen(UserEvent.class).subscribe(e -> {
            if (e.getUser().getId() == user.getId()) replies.add(e);
        });
        try {
            UserDetailActivity a = open(user);
            await(() -> !replies.isEmpty());
            return a;
        } finally {
            sub.unsubscribe();
        }
    }

    /** Delivers a push from that user to the manifest's messaging service; answers the intent of the notification it posts. */
    public static Intent push(String type, int sender, String name, String alert) {
        Bundle data = new Bundle();
        data.putString("alert", alert);
        data.putString("title", "DILF");
        data.putString("custom", "{\"a\":{\"notification_type\":\"" + type + "\",\"user_id\":" + sender + ",\"user_name\":\"" + name + "\"}}");
        ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> before = manager.getAllNotifications();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, a drawable that is no image decodes to null
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Notification n = manager.getAllNotifications().stream().filter(p -> !before.contains(p)).findFirst().get();
        assertEquals(alert, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** A small PNG file of one colour (0xRRGGBB). */
    public static File png(int colour) throws java.io.IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, colour);
        File f = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", f);
        return f;
    }

    /** Clicks the enabled view and lets the main looper run (ButterKnife's debouncing wants that between taps). */
    public static void tap(View v) {
        assertTrue(v.isEnabled());
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    /** Taps the row of the dialog (a sheet, a menu) that shows this text. */
    public static void tap(Dialog d, String text) {
        tap(withText(d.getWindow().getDecorView(), text));
    }

    /** The first view under root whose text is exactly text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a dialog that shows this text is up. */
    public static boolean dialogShows(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && withText(d.getWindow().getDecorView(), text) != null) return true;
        }
        return false;
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** The texts of that view in each row the list holds now (R.id.item_name: a user grid's names). */
    public static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i).findViewById(id)));
        return out;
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
