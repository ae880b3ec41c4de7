/*
 * Tests the forgotten-password dialog reached from the guest screen's login dialog, run against
 * the test backend. A known email must close the dialog and show an alert whose image plays a GIF
 * and then changes to another drawable. A malformed or unknown email must raise a SweetAlert
 * message and leave the dialog attached.
 */
package nortenix.dilf.login;

import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.home.login.AlertDialogFragment;
import nortenix.dilf.ui.home.login.ForgotPasswordFragment;
import nortenix.dilf.ui.home.login.LoginFragment;
import nortenix.dilf.ui.splash.SplashActivity;
import org.junit.Test;

/** The forgotten password, from the login dialog. */
public class ForgotPasswordTest extends Guest {

    /**
     * Taps login on the guest screen, then the forgot-password link in the login dialog, and
     * returns the view of the dialog that opens.
     */
    private View forgotDialog(SplashActivity a) {
        tap(a.getWindow().getDecorView(), R.id.login);
        tap(shown(a, LoginFragment.class).requireView(), R.id.forgot_password);
        return shown(a, ForgotPasswordFragment.class).requireView();
    }

    /** Sends the email; a known one closes the dialog and the confirmation plays its tick. */
    private void confirmed(SplashActivity a, String email) throws InterruptedException {
        View d = forgotDialog(a);
        type(d, R.id.registerFragment_inputEmail, email);
        tap(d, R.id.next);
        TestBackend.await(() -> a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ForgotPasswordFragment));
        ImageView tick = shown(a, AlertDialogFragment.class).requireView().findViewById(R.id.ivAlertDialog);
        boolean played = false;                               // the tick, then the arrow: watched task by task
        // Runs the main looper one task at a time, sleeping 5 ms while it is idle, until a
        // GifDrawable has been seen and has been replaced. It fails after 10 seconds. Running
        // tasks one at a time lets the GIF state be caught between steps.
        for (long end = System.currentTimeMillis() + 10000; !played || tick.getDrawable() instanceof GifDrawable; ) {
            assertTrue("the tick did not play", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            played |= tick.getDrawable() instanceof GifDrawable;
        }
        tap(shown(a, AlertDialogFragment.class).requireView(), R.id.close);
    }

    @Test
    public void aKnownEmailClosesTheDialogAndTheTickPlays() throws InterruptedException {
        SplashActivity a = guestScreen();
        confirmed(a, "marc@dilf.test");
        // The second request must also work with the first dialog and its alert already closed.
        confirmed(a, "pierre@dilf.test");                      // a second time, the first dialog gone
    }

    @Test
    public void anUnknownOrMalformedEmailIsRefused() {
        SplashActivity a = guestScreen();
        View d = forgotDialog(a);
        type(d, R.id.registerFragment_inputEmail, "bad@x");
        tap(d, R.id.next);
        // The malformed address is refused by the app's check; the unknown one is refused only
        // after the backend replies.
        assertEquals("Invalid email", alert());
        type(d, R.id.registerFragment_inputEmail, "nobody@dilf.test");
        tap(d, R.id.next);
        assertEquals("No account uses this email address", alert());
        assertTrue(d.isAttachedToWindow());
        tap(d, R.id.close);
    }
}
