// Stand-in for the phone for local runs under Robolectric: a console device. It starts the replacement backend in
// this JVM (system property backend.url), boots the app as Android would (the manifest's Application, then the
// launcher activity) and takes commands on standard input (USAGE). Run by JUnitCore through app/pom.xml's profile
// device: mvn -q -Pdevice -DskipTests test [-Ddevice.port=N]. Not *Test: surefire skips it.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFusedLocationProviderClient.class, Device.TaskActivity.class})
public class Device {
    static final String USAGE = "commands: screen | tap <id> | tap-text <text> | type <id> <text> | item <id> <position>"
            + " | back | wait [ms] | pick [<file>] | push <key=value>... | notifications | tap-notification <n>"
            + " | location <lat> <lng> | shot <file.png> | quit";
    static final int VIDEO_MS = Integer.getInteger("device.video.ms", 2000);
    static final List<String> PICKS = Arrays.asList(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK,
            Intent.ACTION_OPEN_DOCUMENT, MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE);

    /** An activity of the back stack (c == null: a start left to another app), with its start. */
    static final class Entry {
        final ActivityController<? extends Activity> c;
        final Intent intent;
        final Entry requester;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> c, Intent intent, Entry requester, int requestCode) {
            this.c = c;
            this.intent = intent;
            this.requester = requester;
            this.requestCode = requestCode;
        }

        Activity a() {
            return c.get();
        }
    }

    /** Notes finishAffinity(), which Robolectric treats as finish(): on a phone it ends the activities below too. */
    @Implements(Activity.class)
    public static class TaskActivity extends ShadowActivity {
        static final Set<Activity> AFFINITY = Collections.newSetFromMap(new IdentityHashMap<>());

        @Implementation
        @Override
        protected void finishAffinity() {
            super.finishAffinity();
            AFFINITY.add(realActivity);
        }
    }

    /** A command that cannot be done: printed without a stack trace. */
    static final class Oops extends RuntimeException {
        Oops(String message) {
            super(message);
        }
    }

    private static Backend backend;
    private final List<Entry> stack = new ArrayList<>(); // last = top
    private final List<Entry> external = new ArrayList<>();
    private final Map<View, Long> playing = new IdentityHashMap<>();
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private Application app;
    private FirebaseMessagingService messaging;

    /** The backend first: Robolectric creates the Application after this, before run(). */
    @BeforeClass
    public static void startBackend() throws Exception {
        int port = Integer.getInteger("device.port", 8080);
        try {
            backend = Backend.start(port);
        } catch (BindException e) {
            throw new IllegalStateException("port " + port + " is taken: -Ddevice.port=N", e);
        }
        System.setProperty("backend.url", backend.url());
        say("backend " + backend.url());
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("device.log")) ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0)); // any media plays
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY); // the phone's media store
        PackageManager pm = app.getPackageManager();
        String[] perms = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (perms != null) shadowOf(app).grantPermissions(perms);
        say("granted " + (perms == null ? "nothing" : String.join(" ", perms)));
        ProviderInfo[] providers = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo pi : providers == null ? new ProviderInfo[0] : providers) { // the app's, as the system creates them
            Robolectric.buildContentProvider(Class.forName(pi.name).asSubclass(ContentProvider.class)).create(pi);
        }
        try {
            start(pm.getLaunchIntentForPackage(app.getPackageName()), null, -1);
        } catch (Throwable t) {
            error(t);
        }
        settleReporting();
        say(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !(line = line.trim()).equals("quit"); ) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            say("> " + line);
            try {
                command(line);
            } catch (Throwable t) {
                error(t);
            }
            settleReporting();
        }
        backend.stop();
        say("bye");
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        String[] p = arg.split("\\s+", 2);
        switch (w[0]) {
            case "screen":
                screen();
                break;
            case "tap":
                click(byId(arg));
                break;
            case "tap-text":
                tapText(arg);
                break;
            case "type":
                View v = byId(p[0]);
                if (!(v instanceof TextView)) throw new Oops(p[0] + " is a " + cls(v));
                v.requestFocus();
                ((TextView) v).setText(p.length > 1 ? p[1] : "");
                say("typed into " + p[0]);
                break;
            case "item":
                if (p.length != 2 || !p[1].matches("\\d+")) throw new Oops("item <id> <position>");
                item(byId(p[0]), Integer.parseInt(p[1]));
                break;
            case "back":
                back();
                break;
            case "wait":
                if (!arg.matches("\\d*")) throw new Oops("wait [ms]");
                long ms = arg.isEmpty() ? 1000 : Long.parseLong(arg);
                for (long i = 0; i < ms; i += 10) run(Math.min(10, ms - i));
                say("waited " + ms + " ms");
                break;
            case "pick":
                pick(arg);
                break;
            case "push":
                push(arg);
                break;
            case "notifications":
                notifications(false);
                break;
            case "tap-notification":
                if (!arg.matches("\\d+") || Integer.parseInt(arg) >= posted().length) throw new Oops("no notification " + arg);
                tapNotification(posted()[Integer.parseInt(arg)]);
                break;
            case "location":
                if (!arg.matches("-?\\d+(\\.\\d+)?\\s+-?\\d+(\\.\\d+)?")) throw new Oops("location <lat> <lng>");
                ShadowFusedLocationProviderClient.setLocation(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
                say("the phone is at " + p[0] + " " + p[1]);
                break;
            case "shot":
                shot(arg);
                break;
            default:
                say(USAGE);
        }
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Starts an activity as the system would (task flags, launch modes), or records a start for another app. */
    private void start(Intent intent, Entry requester, int requestCode) throws Exception {
        PackageManager pm = app.getPackageManager();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // answered in track()
        ComponentName cn = intent.getComponent();
        ResolveInfo ri = cn != null || Intent.ACTION_CHOOSER.equals(intent.getAction()) ? null : pm.resolveActivity(intent, 0);
        if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            external.add(new Entry(null, intent, requester, requestCode));
            say("external start " + intent + (requestCode >= 0 && isPick(intent) ? " (answer: pick <file>)" : ""));
            return;
        }
        int mode = pm.getActivityInfo(cn, 0).launchMode;
        int f = intent.getFlags();
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        boolean singleTop = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        Entry old = null;
        Entry prev = top();
        for (Entry e : stack) {
            if (e.a().getClass() == cls) old = e;
        }
        List<Entry> drop = new ArrayList<>();
        if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            drop.addAll(stack);
        } else if (old != null && ((f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK
                || old == prev && singleTop)) {
            drop.addAll(stack.subList(stack.indexOf(old) + (singleTop ? 1 : 0), stack.size()));
            if (singleTop) { // the running one gets the intent
                for (Entry e : drop) finish(e, false);
                old.c.newIntent(intent);
                if (old.stopped) {
                    old.c.restart().resume();
                    old.stopped = false;
                }
                say("new intent to " + cls.getName());
                return;
            }
        }
        if (prev != null && !prev.stopped) prev.c.pause();
        stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), intent, requester, requestCode));
        say("started " + cls.getName());
        if (prev != null && !prev.stopped) {
            prev.c.stop();
            prev.stopped = true;
        }
        for (Entry d : drop) finish(d, false);
    }

    /** Takes an activity off the stack, hands its result back and resumes the one below. */
    private void finish(Entry e, boolean deliver) {
        boolean wasTop = e == top();
        stack.remove(e);
        if (!e.stopped) e.c.pause();
        Entry below = top();
        boolean resume = wasTop && below != null && below.stopped;
        if (resume) below.c.restart();
        if (deliver && e.requestCode >= 0 && stack.contains(e.requester)) {
            ShadowActivity sa = shadowOf(e.a());
            shadowOf(e.requester.a()).receiveResult(e.intent, sa.getResultCode(), sa.getResultIntent());
            say("result " + sa.getResultCode() + " to " + e.requester.a().getClass().getName());
        }
        if (resume) {
            below.c.resume();
            below.stopped = false;
        }
        if (!e.stopped) e.c.stop();
        e.c.destroy();
        say("finished " + e.a().getClass().getName());
    }

    /** Follows the app: activities started and finished, permission requests, videos, notifications, toasts. */
    private void track() throws Exception {
        for (int round = 0; round < 20; round++) {
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                started.add(0, r);
            }
            shadowOf(app).clearNextStartedActivities();
            Entry from = top();
            for (ShadowActivity.IntentForResult r : started) start(r.intent, from, r.requestCode);
            boolean finished = false;
            for (Entry e : new ArrayList<>(stack)) {
                if (e.a().isFinishing()) {
                    if (TaskActivity.AFFINITY.remove(e.a())) {
                        for (Entry b : new ArrayList<>(stack.subList(0, stack.indexOf(e)))) finish(b, false);
                    }
                    finish(e, true);
                    finished = true;
                }
            }
            if (started.isEmpty() && !finished) break;
            ShadowLooper.idleMainLooper();
        }
        for (Entry e : stack) { // the system's permission dialog: answered at once
            ShadowActivity.PermissionsRequest r = shadowOf(e.a()).getLastRequestedPermission();
            if (r == null || !seen.add(r)) continue;
            int[] g = new int[r.requestedPermissions.length];
            for (int i = 0; i < g.length; i++) g[i] = e.a().checkSelfPermission(r.requestedPermissions[i]);
            e.a().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, g);
            say("permissions answered " + String.join(" ", r.requestedPermissions));
        }
        long now = SystemClock.uptimeMillis(); // Robolectric's VideoView only records start()
        for (View w : windows()) {
            for (View v : all(w, x -> x instanceof VideoView, new ArrayList<>())) {
                ShadowVideoView s = shadowOf((VideoView) v);
                Long t0 = playing.get(v);
                if (s.getCurrentVideoState() != ShadowVideoView.START) {
                    playing.remove(v);
                } else if (t0 == null) {
                    playing.put(v, now);
                    if (s.getOnPreparedListener() != null) s.getOnPreparedListener().onPrepared(new MediaPlayer());
                } else if (t0 >= 0 && now - t0 >= VIDEO_MS) { // played for device.video.ms
                    playing.put(v, -1L);
                    say("video ended in " + describe(v));
                    if (s.getOnCompletionListener() != null) s.getOnCompletionListener().onCompletion(new MediaPlayer());
                }
            }
        }
        notifications(true);
        for (Toast t : shadowOf(app).getShownToasts()) {
            if (seen.add(t)) say("toast \"" + ReflectionHelpers.getField(Shadow.extract(t), "text") + "\"");
        }
    }

    /** settle(), its failure reported like a command's. */
    private void settleReporting() {
        try {
            settle();
        } catch (Throwable t) {
            error(t);
        }
    }

    /** After each command: the main looper runs briefly, the clock staying. */
    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) run(0);
    }

    /** Runs the main looper for ms of simulated time, gives background work 10 ms, follows the app. */
    private void run(long ms) throws Exception {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        track();
        Thread.sleep(10);
    }

    /** The windows on screen, bottom first: the top activity's, then its dialogs' and popups'. */
    private List<View> windows() {
        Entry t = top();
        List<View> res = new ArrayList<>();
        for (View r : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (r.getVisibility() != View.VISIBLE) continue;
            Entry owner = null;
            for (Entry e : stack) {
                if (e.a().getWindow().getDecorView() == r) owner = e;
            }
            Context c = r.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (owner != null ? owner == t : t == null || !(c instanceof Activity) || c == t.a()) res.add(r);
        }
        if (t != null) { // under its dialogs, whatever order the windows were added in
            res.remove(t.a().getWindow().getDecorView());
            res.add(0, t.a().getWindow().getDecorView());
        }
        return res;
    }

    private static Dialog dialogOf(View root) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) return d;
        }
        return null;
    }

    private void screen() {
        Entry t = top();
        for (View r : windows()) {
            Dialog d = dialogOf(r);
            say(t != null && r == t.a().getWindow().getDecorView() ? "[activity " + t.a().getClass().getName() + "]"
                    : d != null ? "[dialog " + d.getClass().getName() + "]" : "[window " + cls(r) + "]");
            dump(r, "  ");
        }
        if (t == null) say("(no activity)");
    }

    /** One line per view: id, class, text (or hint, or description), and any state not the default. */
    private void dump(View v, String indent) {
        StringBuilder s = new StringBuilder(indent).append(describe(v));
        if (v.getVisibility() != View.VISIBLE) s.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        if (!v.isEnabled()) s.append(" enabled=false");
        if (v instanceof Checkable && ((Checkable) v).isChecked()) s.append(" checked");
        if (v.isSelected()) s.append(" selected");
        say(s.toString());
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private static String esc(CharSequence c) {
        return c.toString().replace("\n", "\\n");
    }

    private static String cls(Object o) {
        String n = o.getClass().getSimpleName();
        return n.isEmpty() ? o.getClass().getName().replaceAll(".*\\.", "") : n;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() & 0xff000000) == 0) return ""; // none, or generated
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    private static String text(View v) {
        CharSequence c = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        return c == null ? "" : c.toString();
    }

    private static String describe(View v) {
        CharSequence hint = v instanceof TextView && text(v).isEmpty() ? ((TextView) v).getHint() : null;
        return (idName(v).isEmpty() ? "" : "#" + idName(v) + " ") + cls(v) + (hint != null ? " hint=\"" + esc(hint) + "\""
                : v instanceof TextView ? " \"" + esc(text(v)) + "\"" : text(v).isEmpty() ? "" : " desc=\"" + esc(text(v)) + "\"");
    }

    private View byId(String id) {
        return find(v -> id.equals(idName(v)), "id " + id);
    }

    private View find(Predicate<View> p, String what) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            List<View> r = all(ws.get(i), p, new ArrayList<>());
            if (!r.isEmpty()) return r.get(0);
        }
        throw new Oops("no visible view with " + what);
    }

    private static List<View> all(View v, Predicate<View> p, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), p, out);
        }
        return out;
    }

    /** What a finger on the row reaches: the row, or else its outermost clickable view (a row-filling layout). */
    private static View rowTarget(View row) {
        if (row.isClickable() || !(row instanceof ViewGroup)) return row;
        List<View> level = new ArrayList<>(List.of(row));
        while (!level.isEmpty()) {
            List<View> next = new ArrayList<>();
            for (View c : level) {
                if (c.isClickable()) return c;
                if (c instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) c).getChildCount(); i++) next.add(((ViewGroup) c).getChildAt(i));
                }
            }
            level = next;
        }
        return row;
    }

    private void click(View v) {
        if (!v.isEnabled()) throw new Oops(describe(v) + " is not enabled");
        v.performClick();
        say("tapped " + describe(v));
    }

    /** Taps the view showing the text (exactly, else containing it): its nearest clickable ancestor or list row. */
    private void tapText(String t) {
        View v;
        try {
            v = find(x -> !(x instanceof ViewGroup) && text(x).equals(t), "text \"" + t + "\"");
        } catch (Oops e) {
            v = find(x -> !(x instanceof ViewGroup) && text(x).contains(t), "text containing \"" + t + "\"");
        }
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.isClickable()) {
                click(c);
                return;
            }
            if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof AbsSpinner)) {
                AdapterView<?> av = (AdapterView<?>) c.getParent();
                int pos = av.getPositionForView(c);
                av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
                say("tapped row " + pos + " of " + describe(av));
                return;
            }
        }
        click(v);
    }

    private void item(View v, int pos) throws Exception {
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            scrollTo(rv, pos);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            if (h == null) throw new Oops("no row " + pos + " shown in " + describe(v));
            click(rowTarget(h.itemView));
        } else if (v instanceof AdapterView) { // a spinner selects, a list clicks the row
            AdapterView<?> av = (AdapterView<?>) v;
            av.setSelection(pos);
            relayout(av);
            if (!(v instanceof AbsSpinner)) {
                av.performItemClick(av.getChildAt(pos - av.getFirstVisiblePosition()), pos, av.getItemIdAtPosition(pos));
            }
            say("row " + pos + " of " + describe(v));
        } else if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(pos);
            say("page " + pos + " of " + describe(v));
        } else if (v instanceof ViewPager2) {
            ((ViewPager2) v).setCurrentItem(pos);
            say("page " + pos + " of " + describe(v));
        } else {
            throw new Oops(describe(v) + " is not a list");
        }
    }

    /** Scrolls as a finger does, half the list at a time, until the row is laid out; at the end a next page may load. */
    private void scrollTo(RecyclerView rv, int pos) throws Exception {
        relayout(rv);
        boolean vertical = rv.getLayoutManager() != null && rv.getLayoutManager().canScrollVertically();
        int step = Math.max(1, (vertical ? rv.getHeight() : rv.getWidth()) / 2);
        for (int waited = 0; rv.findViewHolderForAdapterPosition(pos) == null && waited < 100; ) {
            int first = rv.getChildCount() == 0 ? 0 : rv.getChildAdapterPosition(rv.getChildAt(0));
            int dir = pos < first ? -1 : 1;
            if (vertical ? rv.canScrollVertically(dir) : rv.canScrollHorizontally(dir)) {
                rv.scrollBy(vertical ? 0 : dir * step, vertical ? dir * step : 0);
            } else {
                waited++;
            }
            run(10);
            relayout(rv);
        }
    }

    private static void relayout(View v) {
        View r = v.getRootView();
        r.measure(View.MeasureSpec.makeMeasureSpec(r.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(r.getHeight(), View.MeasureSpec.EXACTLY));
        r.layout(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
    }

    private void back() {
        List<View> ws = windows();
        Entry t = top();
        if (t == null) throw new Oops("no activity");
        View w = ws.get(ws.size() - 1);
        Dialog d = dialogOf(w);
        if (d != null) {
            d.onBackPressed(); // cancel(), when cancelable
            say("back to " + d.getClass().getName() + (d.isShowing() ? " (not cancelable)" : " (cancelled)"));
        } else if (w != t.a().getWindow().getDecorView()) { // a popup window
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            say("back to window " + cls(w));
        } else {
            t.a().onBackPressed();
            say("back to " + t.a().getClass().getName());
        }
    }

    private static Intent inner(Intent i) {
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    private static boolean isPick(Intent i) {
        return inner(i) != null && PICKS.contains(inner(i).getAction());
    }

    /** Answers the latest pending pick with the file, or without one cancels it. */
    private void pick(String path) throws Exception {
        Entry p = null;
        for (Entry e : external) {
            if (e.requestCode >= 0 && isPick(e.intent)) p = e;
        }
        if (p == null) throw new Oops("no pending pick");
        if (!stack.contains(p.requester)) throw new Oops("the activity that asked is gone");
        Intent data = null;
        if (!path.isEmpty()) {
            File f = new File(path).getAbsoluteFile();
            if (!f.isFile()) throw new Oops("no file " + f);
            Uri out = inner(p.intent).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null) { // a camera writes where it was told
                try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
                    Files.copy(f.toPath(), o);
                }
            } else {
                data = new Intent().setData(MediaStoreProvider.add(app, f)); // as a gallery answers
            }
        }
        external.remove(p);
        shadowOf(p.requester.a()).receiveResult(p.intent, path.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        say("picked " + (path.isEmpty() ? "nothing" : data != null ? data.getData() : path) + " for "
                + p.requester.a().getClass().getName());
    }

    /** A push message to the manifest's FirebaseMessagingService, on a worker thread as FCM does. */
    private void push(String arg) throws Exception {
        Bundle b = new Bundle();
        for (String kv : arg.trim().split("\\s+(?=[^\\s=]+=)")) { // a value runs to the next key=
            if (kv.indexOf('=') > 0) b.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        ServiceInfo[] ss = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo si : ss == null ? new ServiceInfo[0] : ss) { // created once, as the system keeps it
            Class<?> c = Class.forName(si.name);
            if (messaging == null && FirebaseMessagingService.class.isAssignableFrom(c)) {
                messaging = Robolectric.buildService(c.asSubclass(FirebaseMessagingService.class)).create().get();
            }
        }
        if (messaging == null) throw new Oops("no FirebaseMessagingService in the manifest");
        RemoteMessage m = new RemoteMessage(b);
        Throwable[] failed = new Throwable[1];
        Thread th = new Thread(() -> {
            try {
                messaging.onMessageReceived(m);
            } catch (Throwable t) {
                failed[0] = t;
            }
        }, "fcm");
        th.start();
        while (th.isAlive()) {
            ShadowLooper.idleMainLooper();
            th.join(10);
        }
        if (failed[0] != null) throw new InvocationTargetException(failed[0]);
        say("pushed " + m.getData() + " to " + messaging.getClass().getName());
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private StatusBarNotification[] posted() {
        return shadowOf(nm()).getActiveNotifications();
    }

    private void notifications(boolean fresh) {
        StatusBarNotification[] all = posted();
        for (int i = 0; i < all.length; i++) {
            Notification n = all[i].getNotification();
            if (!seen.add(n) && fresh) continue;
            say("notification " + i + ": \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\""
                    + (n.contentIntent == null ? "" : " (tap-notification " + i + ")"));
        }
        if (!fresh && all.length == 0) say("no notifications");
    }

    private void tapNotification(StatusBarNotification sbn) throws Exception {
        Notification n = sbn.getNotification();
        if (n.contentIntent == null) throw new Oops("that notification has no content intent");
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm().cancel(sbn.getTag(), sbn.getId());
        say("tapped notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\"");
        if (!shadowOf(n.contentIntent).isActivityIntent()) {
            n.contentIntent.send();
        } else {
            for (Intent in : shadowOf(n.contentIntent).getSavedIntents()) start(in, top(), -1);
        }
    }

    /** Draws the top activity's window, then its dialogs and popups where they sit, into a PNG. */
    private void shot(String path) throws Exception {
        if (path.isEmpty()) throw new Oops("shot <file.png>");
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        Rect at = new Rect();
        for (View r : windows()) {
            WindowManager.LayoutParams lp = r.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? (WindowManager.LayoutParams) r.getLayoutParams() : new WindowManager.LayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Gravity.apply(lp.gravity, r.getWidth(), r.getHeight(), screen, lp.x, lp.y, at, View.LAYOUT_DIRECTION_LTR);
            canvas.save();
            canvas.translate(at.left, at.top);
            r.draw(canvas);
            canvas.restore();
        }
        File f = new File(path).getAbsoluteFile();
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, o)) throw new Oops("PNG compress failed");
        }
        say("shot " + f);
    }

    private static void say(String s) {
        System.out.println(s);
        System.out.flush();
    }

    private static void error(Throwable t) {
        while (t instanceof InvocationTargetException && t.getCause() != null) t = t.getCause();
        say("error: " + (t instanceof Oops ? t.getMessage() : t));
        for (Throwable c = t; c != null && !(c instanceof Oops); c = c.getCause() == c ? null : c.getCause()) {
            if (c != t) say("  caused by: " + c);
            for (int i = 0; i < Math.min(c.getStackTrace().length, c == t ? 8 : 3); i++) say("    at " + c.getStackTrace()[i]);
        }
    }
}
