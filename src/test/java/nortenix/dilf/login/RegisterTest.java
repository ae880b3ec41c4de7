/*
 * Walks the two-step sign-up. The register dialog on the guest screen collects email, password,
 * confirmation and the terms checkbox, then starts RegisterActivity with email and password as
 * intent extras. There, username, country, birth year and photo are entered before submitting. The
 * success test follows the whole path to the dashboard and checks the new user in the backend
 * store and the session keys in the preferences. It also checks that the photo URL serves the
 * exact bytes that were picked. The other two tests submit incomplete input and read the alert
 * each check raises, in the order the checks run.
 */
package nortenix.dilf.login;

import static nortenix.dilf.TestBackend.png;
import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import device.MediaStoreProvider;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import nortenix.dilf.R;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.login.RegisterActivity;
import nortenix.dilf.ui.home.login.RegisterFragment;
import nortenix.dilf.ui.splash.SplashActivity;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up in two steps, ending with the new user and its photo on the backend. */
public class RegisterTest extends Guest {

    /**
     * Taps the guest screen's sign-up button and returns the view of the RegisterFragment dialog
     * it shows.
     */
    private View signUpDialog(SplashActivity a) {
        tap(a.getWindow().getDecorView(), R.id.normal_giris);
        return shown(a, RegisterFragment.class).requireView();
    }

    /**
     * Types the three fields and taps next; the terms checkbox is left as it is, so callers tick
     * it first when they need to get past the terms check.
     */
    private static void stepOne(View d, String email, String password, String confirmation) {
        type(d, R.id.registerFragment_inputEmail, email);
        type(d, R.id.registerFragment_inputPassword, password);
        type(d, R.id.registerFragment_inputCOnfirmPassword, confirmation);
        tap(d, R.id.next);
    }

    @Test
    public void signUpCreatesTheUserWithItsPhoto() throws Exception {
        View d = signUpDialog(guestScreen());
        // Ticking terms first enables the next button; without it, step one stops at the terms
        // check.
        d.findViewById(R.id.cbterms).performClick();
        stepOne(d, "newbie@dilf.test", "secret12", "secret12");
        // Step one passes email and password on in the intent that starts step two, as the two
        // asserts check.
        RegisterActivity a = launch(RegisterActivity.class, next(RegisterActivity.class));
        assertEquals("newbie@dilf.test", a.getIntent().getStringExtra("email"));
        assertEquals("secret12", a.getIntent().getStringExtra("password"));

        View root = a.getWindow().getDecorView();
        type(root, R.id.registerUsername, "newbie");
        tap(root, R.id.registerCountry);                       // the country picker
        // The country picker opens as a dialog whose search field filters the list; after typing
        // France its first row is clicked, and the backend later stores the country as FR.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(picker, android.R.id.edit, "France");
        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        tap(root, R.id.registerBirthyear);                     // the number picker, kept at 1990
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.button1);
        // With both permissions granted, the photo tap shows the camera-or-library choice list
        // instead of asking for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(root, R.id.profileImage);                          // camera or library: the library
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        // png creates the image file that stands as the picked photo; it is registered with the
        // media provider below, so the result intent carries a content URI the app can read.
        File photo = png(0x000000);
        // The library choice must have started a GET_CONTENT request; the result is then delivered
        // straight to the activity as if the user had picked the file.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(app, photo)));
        tap(root, R.id.register_btn);

        next(DashboardActivity.class);
        SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(app);
        // The user JSON cached in the preferences supplies the photo URL read at the end.
        JsonObject user = JsonParser.parseString(prefs.getString("user", "")).getAsJsonObject();
        synchronized (backend.store()) {
            JsonObject stored = backend.store().userByEmail("newbie@dilf.test");
            assertEquals("newbie", stored.get("username").getAsString());
            assertEquals("FR", stored.get("country").getAsString());
            assertEquals(1990, stored.get("birth_year").getAsInt());
            assertEquals(stored.get("id").getAsInt(), prefs.getInt("userId", -1));
            assertEquals(stored.get("id"), user.get("id"));
            // Both session keys must resolve to the new user's id, just as after sign-in.
            assertEquals(Integer.valueOf(prefs.getInt("userId", -1)), backend.store().auths.get(prefs.getString("auth", "")));
            assertEquals(Integer.valueOf(prefs.getInt("userId", -1)), backend.store().chatTokens.get(prefs.getString("chat", "")));
            assertFalse(stored.has("__push"));                 // firebase-iid has no token here
        }
        // Downloads the served profile photo and compares it byte for byte with the picked file,
        // so any change to the bytes on the way fails here.
        try (InputStream served = new URL(user.get("pic").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
        }
    }

    @Test
    public void stepOneChecksItsFieldsThenTheBackend() {
        View d = signUpDialog(guestScreen());
        View next = d.findViewById(R.id.next);
        // Next starts disabled because the terms box is unticked.
        assertFalse(next.isEnabled());
        next.performClick();                                   // the code's own check behind the disabled button
        assertEquals("Please accepts Terms and Conditions", alert());
        d.findViewById(R.id.cbterms).performClick();
        // Each stepOne call retries on the same dialog. The checks run in order: email format,
        // length (the five-character "short" is below six), confirmation match, then the backend,
        // which refuses an address that is already registered.
        stepOne(d, "marc@dilf", "secret12", "secret12");
        assertEquals("The email field is empty", alert());
        stepOne(d, "marc@dilf.test", "short", "short");
        assertEquals("The password field must be atleast 6 character", alert());
        stepOne(d, "marc@dilf.test", "secret12", "secret13");
        assertEquals("The password does not macth", alert());
        stepOne(d, "marc@dilf.test", "secret12", "secret12");
        assertEquals("This email address is already registered", alert());
        tap(d, R.id.close);
    }

    @Test
    public void stepTwoNamesTheFirstEmptyField() {
        // Starts step two directly with email and password, skipping step one. Nothing is filled
        // in, so each tap of register reports the next empty field in turn.
        RegisterActivity.start(guestScreen(), "fresh@dilf.test", "secret12", "");
        RegisterActivity a = launch(RegisterActivity.class, next(RegisterActivity.class));
        View root = a.getWindow().getDecorView();
        tap(root, R.id.register_btn);
        assertEquals("The username field is empty", alert());
        type(root, R.id.registerUsername, "fresh");
        tap(root, R.id.register_btn);
        assertEquals("The selected country field is empty", alert());
        tap(root, R.id.registerCountry);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        tap(root, R.id.register_btn);
        assertEquals("The birth year field is empty", alert());
        tap(root, R.id.registerBirthyear);
        // Confirming the number picker with its positive button fills the birth year with the
        // picker's value; only the photo is then missing.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.button1);
        tap(root, R.id.register_btn);
        assertEquals("The profile photo field is empty", alert());
    }
}
