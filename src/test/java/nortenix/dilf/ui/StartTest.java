/*
 * Robolectric tests of the app's launch from the launcher intent into SplashActivity. The splash
 * video never plays here, so each test fires its completion listener by hand to move the start on.
 * Depending on the stored token and auth and on the simulated network, the splash then shows a
 * retry dialog, the pre-register fragment with its intro pager, or starts the dashboard and
 * finishes. The pre-register check also requires that the token saved in preferences is a key in
 * the backend store's devices.
 */
package nortenix.dilf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.viewpager2.widget.ViewPager2;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.splash.SplashActivity;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's start, from the launcher activity, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A fresh backend for each test, as JUnit 4 builds a new instance per test method.
     */
    private final server.Backend backend = TestBackend.start();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(context);

    private SplashActivity launch() {
        // Robolectric resolves the launcher intent from the app's manifest, so this is the intent
        // a home screen would send.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static void videoEnds(SplashActivity a) {
        VideoView video = a.findViewById(R.id.vvSplash);
        // Calls the listener the splash registered on its VideoView; it gets null as the
        // MediaPlayer, which works only while that listener ignores its argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected Wi‑Fi network (subtype 0, available); offline clears the active
        // network, so it reads as null.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void awaitPreRegister(SplashActivity a) {
        // Waits for both the fragment tagged "preregister" and its intro pager, since the pager's
        // view may appear after the fragment is added.
        TestBackend.await(() -> a.getSupportFragmentManager().findFragmentByTag("preregister") != null
                && a.findViewById(R.id.vpIntro) != null);
        String token = prefs.getString("token", null);
        synchronized (backend.store()) {
            // Registration must have reached the backend under the same token the app stored.
            assertTrue(backend.store().devices.containsKey(token));
        }
        ViewPager2 pages = a.findViewById(R.id.vpIntro);
        assertEquals(4, pages.getAdapter().getItemCount());
        // Runs 2500 ms of main-looper time; the pager must have moved from the first page to index
        // 1 by then.
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, pages.getCurrentItem());
        // isShown() needs the view and all its ancestors visible and attached.
        assertTrue(a.findViewById(R.id.normal_giris).isShown());
        assertTrue(a.findViewById(R.id.login).isShown());
    }

    @Test
    public void newDeviceRegistersAndShowsThePreRegisterScreen() {
        SplashActivity a = launch();
        videoEnds(a);
        awaitPreRegister(a);
    }

    @Test
    public void offlineStartShowsRetryThenGoesOn() {
        // The network is cut before launch, so the check after the video finds none.
        setOnline(false);
        SplashActivity a = launch();
        videoEnds(a);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // Back online before the retry tap, so the retried start can register.
        setOnline(true);
        retry.findViewById(R.id.btnRetratedChallengeDialogPositive).performClick();
        awaitPreRegister(a);
        assertFalse(retry.isShowing());
    }

    @Test
    public void aSplashClosedWhileRegisteringLeavesTheNextStartAlone() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        videoEnds(first.get());
        // Walks the first splash through pause, stop and destroy after its video has ended, while
        // its start may still be under way.
        first.pause().stop().destroy();
        SplashActivity a = launch();
        videoEnds(a);
        awaitPreRegister(a);
        // the closed splash took no part in it
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.vvSplash).getVisibility());
    }

    @Test
    public void signedInStartOpensTheDashboard() {
        // apply() updates the in-memory preferences at once, so the splash launched next reads
        // both values.
        prefs.edit().putString("token", "dev-x").putString("auth", "a-x").apply();
        SplashActivity a = launch();
        videoEnds(a);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the dashboard.
        assertTrue(a.isFinishing());
    }
}
