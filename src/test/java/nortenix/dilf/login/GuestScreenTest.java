/*
 * Drives the guest intro screen under Robolectric. It launches the pre-registration activity, then
 * checks the intro pager's page count and its timed turn. Then it taps the sign-up, sign-in and
 * close buttons in that order, checking which dialog fragment each tap shows and that close
 * finishes the activity.
 */
package nortenix.dilf.login;

import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import androidx.viewpager2.widget.ViewPager2;
import java.util.concurrent.TimeUnit;
import nortenix.dilf.R;
import nortenix.dilf.ui.home.login.LoginFragment;
import nortenix.dilf.ui.home.login.PreRegisterActivity;
import nortenix.dilf.ui.home.login.RegisterFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The guest screen that members-only actions open. */
public class GuestScreenTest extends Guest {

    @Test
    public void introPagesTurnAndTheButtonsOpenTheDialogs() {
        PreRegisterActivity a = launch(PreRegisterActivity.class, new Intent(app, PreRegisterActivity.class));
        View root = a.getWindow().getDecorView();
        ViewPager2 pages = a.findViewById(R.id.vpIntro);
        assertEquals(4, pages.getAdapter().getItemCount());
        // Advancing the main looper's clock by 2500 ms lets the pager's timed turn run once,
        // moving it from page 0 to page 1.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(1, pages.getCurrentItem());

        // Each tap works on the same decor view, so the dialogs open one after another over the
        // still-running activity.
        tap(root, R.id.normal_giris);
        assertNotNull(shown(a, RegisterFragment.class));
        tap(root, R.id.login);
        assertNotNull(shown(a, LoginFragment.class));
        tap(root, R.id.ivclose);
        assertTrue(a.isFinishing());
    }
}
