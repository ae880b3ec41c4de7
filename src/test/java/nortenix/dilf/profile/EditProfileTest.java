/*
 * Tests the edit profile screen against the test backend. profile() signs up a user and writes
 * extra profile fields into the store. open() reaches EditProfileActivity from the dashboard's
 * main settings and waits for the form to fill. The helpers choose, selected and done work the
 * chooser dialogs that the picker rows open. After editing, tapping save sends the profile, and
 * tests wait for the activity to finish before reading the stored user. Height and weight are
 * stored in centimetres and pounds whichever unit is shown; the usemetricsystem preference
 * switches between the imperial and metric picker rows.
 */
package nortenix.dilf.profile;

import static nortenix.dilf.TestBackend.dashboard;
import static nortenix.dilf.TestBackend.dialogShows;
import static nortenix.dilf.TestBackend.png;
import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.signUp;
import static nortenix.dilf.TestBackend.tap;
import static nortenix.dilf.TestBackend.user;
import static nortenix.dilf.TestBackend.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import nortenix.dilf.PartnerChooserActivity;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.event.UserEvent;
import nortenix.dilf.domain.model.ChooserItem;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.ui.home.profile.EditProfileActivity;
import nortenix.dilf.ui.home.profile.RecyclerViewAdapter;
import nortenix.dilf.ui.home.profile.settings.MainSettingsFragment;
import nortenix.dilf.ui.splash.SplashActivity;
import nortenix.dilf.util.RxBus;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.Backend;
import server.Store;

/** The edit profile screen, opened from the main settings' Edit profile button. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * Each test instance starts its own backend through TestBackend.start().
     */
    private final Backend backend = TestBackend.start();
    /**
     * The app's default preferences, used to switch units and to read the stored session and
     * cached user.
     */
    private final SharedPreferences prefs = UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication());

    /** A new user with a stored profile, signed in. */
    private int profile(String name) {
        // signUp leaves the new user signed in. The fields below are written straight into the
        // stored record under the store's lock, before any screen loads it, so open() sees them in
        // its first load. Birth year and country are not set here and come from the signed-up
        // record.
        int id = signUp(name);
        synchronized (backend.store()) {
            JsonObject u = backend.store().users.get(id);
            u.addProperty("body_height", "182");
            u.addProperty("body_weight", "194");
            u.addProperty("ethnicity", "white");
            u.addProperty("city", "Lyon");
            JsonArray iam = new JsonArray();
            iam.add("daddy");
            iam.add("bear");
            u.add("iam", iam);
        }
        return id;
    }

    /** The dashboard's main settings, Edit profile tapped: the screen it starts for a result, loaded. */
    private static EditProfileActivity open(DashboardActivity a) {
        // The settings icon shows MainSettingsFragment, and its Edit profile button starts the
        // activity. Robolectric only records that start, so the activity is built here from the
        // recorded intent and run through setup.
        a.findViewById(R.id.ivDashSettings).performClick();
        tap(shown(a, MainSettingsFragment.class).requireView().findViewById(R.id.btnEditProfile));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), started.getComponent().getClassName());
        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class, started).setup().get();
        // A non-empty username means the profile has loaded into the form; asserts and taps made
        // before that would race the load.
        TestBackend.await(() -> text(e, R.id.etUsername).length() > 0);
        return e;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** In the open chooser list: taps the row with that text. */
    private static void choose(String row) {
        // Finds the row by a linear scan of the adapter's items, so a text that is not there runs
        // past the end and fails with an index error. The scroll and idle bind the row's view
        // holder before the tap.
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rvChooser);
        List<ChooserItem> items = ((RecyclerViewAdapter) rv.getAdapter()).getItems();
        int at = 0;
        while (!items.get(at).getText().equals(row)) at++;
        rv.scrollToPosition(at);
        ShadowLooper.idleMainLooper();
        tap(rv.findViewHolderForAdapterPosition(at).itemView);
    }

    /**
     * Reads the selected flag from the adapter's item, not from its view; a row that is not there
     * fails with the row text as message.
     */
    private static boolean selected(String row) {
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rvChooser);
        for (ChooserItem item : ((RecyclerViewAdapter) rv.getAdapter()).getItems()) if (item.getText().equals(row)) return item.isSelected();
        throw new AssertionError(row);
    }

    /**
     * Closes the latest chooser or picker dialog through its positive button, which applies the
     * choice to the form.
     */
    private static void done() {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void openShowsTheStoredProfileInTheUnitsThePreferencePicks() {
        int id = profile("open");
        EditProfileActivity e = open(dashboard());
        assertEquals(Store.str(user(id), "username"), text(e, R.id.etUsername));
        assertEquals("Lyon", text(e, R.id.etCity));
        assertEquals("1970", text(e, R.id.tvBirthday));
        assertEquals("France", text(e, R.id.tvSelectedCountry));
        // 182 cm is about 71.7 inches, shown as 72 inches, that is 6'0"; the weight appears as
        // stored, 194 lbs.
        assertEquals("6'0\"", text(e, R.id.tvHeight));
        assertEquals("194 lbs", text(e, R.id.tvWeight));
        assertEquals("White", text(e, R.id.tvEthnicity));
        assertEquals("Daddy, Bear", text(e, R.id.tvIam));
        assertEquals(View.VISIBLE, e.findViewById(R.id.llHeightPickerft).getVisibility());
        assertEquals(View.GONE, e.findViewById(R.id.llWeightPickerkg).getVisibility());

        // commit writes synchronously, so the next open() already reads metric; the same 194 lbs
        // then appears as 88 kg (194 × 0.4536 ≈ 88.0).
        prefs.edit().putBoolean("usemetricsystem", true).commit();
        EditProfileActivity metric = open(dashboard());
        assertEquals(View.GONE, metric.findViewById(R.id.llHeightPickerft).getVisibility());
        assertEquals(View.VISIBLE, metric.findViewById(R.id.llWeightPickerkg).getVisibility());
        assertEquals("182 cm", text(metric, R.id.tvHeightcm));
        assertEquals("88 kg", text(metric, R.id.tvWeightkg));
    }

    @Test
    public void aWeightPickedInKgIsStoredAndShownToOthersInPounds() {
        int id = profile("weight");
        prefs.edit().putBoolean("usemetricsystem", true).commit();
        EditProfileActivity e = open(dashboard());
        tap(e.findViewById(R.id.llWeightPickerkg));
        // The kg chooser opens with the converted current weight, 88 kg, already selected.
        assertTrue(selected("88 kg"));
        choose("90 kg");
        done();
        tap(e.findViewById(R.id.tvSave));
        TestBackend.await(e::isFinishing);
        // 90 kg goes back to pounds before saving: 90 × 2.2046 ≈ 198.4, stored as "198".
        assertEquals("198", Store.str(user(id), "body_weight"));
        User seen = user(id, 1);
        // The saved user, read back as a User, is passed to the detail screen to check what
        // another user's view of the profile shows.
        Intent profile = new Intent(e, UserDetailActivity.class).putExtra(UserDetailActivity.INTENT_USER, seen);
        assertTrue(text(Robolectric.buildActivity(UserDetailActivity.class, profile).setup().get(), R.id.tvBody).contains("| 198 lbs"));
    }

    @Test
    public void savingStoresEveryEditedFieldAndRewritesTheStoredUser() {
        int id = profile("save");
        EditProfileActivity e = open(dashboard());
        ((EditText) e.findViewById(R.id.etCity)).setText("Berlin");
        ((EditText) e.findViewById(R.id.etAboutMe)).setText("Cigar lover");
        ((EditText) e.findViewById(R.id.etInstagram)).setText("@save");

        tap(e.findViewById(R.id.llCountryPicker));
        // The country picker is a fragment tagged COUNTRY_PICKER whose first child is the search
        // field and second the result list; row 0 after typing Germany is picked.
        View picker = e.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER").requireView();
        ((EditText) ((android.view.ViewGroup) picker).getChildAt(0)).setText("Germany");
        ListView countries = (ListView) ((android.view.ViewGroup) picker).getChildAt(1);
        countries.performItemClick(null, 0, 0);
        tap(e.findViewById(R.id.llBirthdayPicker));
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_number_picker)).setValue(1975);
        done();
        tap(e.findViewById(R.id.llHeightPickerft));
        // 5'10" is 70 inches, 177.8 cm, stored as "178".
        choose("5'10\"");
        done();
        tap(e.findViewById(R.id.llBodyHairPicker));
        // Body hair takes a single value: choosing Hairy after Smooth leaves Smooth unselected.
        choose("Smooth");
        choose("Hairy");
        assertFalse(selected("Smooth"));
        done();
        tap(e.findViewById(R.id.llPreferencesPicker));
        choose("Top");
        // After Top then Nosex, neither row stays selected. Top and Oral are then chosen, giving
        // the "Top, Oral" summary and the stored ["top","oral"].
        choose("Nosex");
        assertFalse(selected("Top") || selected("Nosex"));
        choose("Top");
        choose("Oral");
        done();
        tap(e.findViewById(R.id.llFetish));
        choose("Leather");
        done();
        assertEquals("Top, Oral", text(e, R.id.tvPreferences));

        tap(e.findViewById(R.id.tvSave));
        TestBackend.await(e::isFinishing);
        // Ethnicity, weight and iam were not touched, so they keep the values profile() stored.
        // Stored choices are lower case even where the screen shows them capitalised.
        JsonObject u = user(id);
        assertEquals("Berlin", Store.str(u, "city"));
        assertEquals("Cigar lover", Store.str(u, "aboutme"));
        assertEquals("@save", Store.str(u, "instagram"));
        assertEquals("Germany", Store.str(u, "country"));
        assertEquals(1975, Store.num(u, "birth_year"));
        assertEquals("178", Store.str(u, "body_height"));
        assertEquals("194", Store.str(u, "body_weight"));
        assertEquals("hairy", Store.str(u, "body_hair"));
        assertEquals("white", Store.str(u, "ethnicity"));
        assertEquals("[\"top\",\"oral\"]", u.get("sex_preferences").toString());
        assertEquals("[\"daddy\",\"bear\"]", u.get("iam").toString());
        assertEquals("[\"leather\"]", u.get("fetish").toString());
        // The signed-in user cached in the preferences is rewritten with the saved fields as well.
        assertTrue(prefs.getString("user", "").contains("\"city\":\"Berlin\""));
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPartnerChosenBySearchIsSavedAndShownOnTheProfile() {
        int id = profile("partner");
        EditProfileActivity e = open(dashboard());
        tap(e.findViewById(R.id.etPartner));
        // The partner field starts PartnerChooserActivity, which is built here from the recorded
        // intent.
        Intent started = shadowOf(e).getNextStartedActivity();
        assertEquals(PartnerChooserActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PartnerChooserActivity> c = Robolectric.buildActivity(PartnerChooserActivity.class, started).setup();
        PartnerChooserActivity chooser = c.get();
        ((EditText) chooser.findViewById(R.id.etPartnerSearch)).setText("pierr");
        RecyclerView list = chooser.findViewById(R.id.rvPartnerList);
        // The search runs against the backend; the wait ends once exactly one row, showing pierre,
        // is listed for "pierr".
        TestBackend.await(() -> list.getChildCount() == 1 && withText(list, "pierre") != null);
        // Tapping the row finishes the chooser, and the edit screen's partner field then shows the
        // chosen name.
        tap(list.getChildAt(0));
        assertTrue(chooser.isFinishing());
        c.pause().stop().destroy();                            // a later search fills only the chooser open then
        PartnerChooserActivity again = Robolectric.buildActivity(PartnerChooserActivity.class, started).setup().get();
        ((EditText) again.findViewById(R.id.etPartnerSearch)).setText("a");
        // A broader search in a second chooser fills its own list with several rows, while the
        // destroyed first chooser's list keeps its single row.
        TestBackend.await(() -> ((RecyclerView) again.findViewById(R.id.rvPartnerList)).getAdapter().getItemCount() > 1);
        assertEquals(1, list.getAdapter().getItemCount());
        again.finish();
        assertEquals("pierre", text(e, R.id.etPartner));
        tap(e.findViewById(R.id.tvSave));
        TestBackend.await(e::isFinishing);
        // The partner is saved on the backend as the chosen user's id, held as a string.
        assertEquals("2", Store.str(user(id), "partner_id"));
    }

    /** Taps the photo view, and answers the image pick with a small PNG. */
    private static void pick(EditProfileActivity e, int view, File png) {
        // Tapping a photo view must start a GET_CONTENT pick, which is answered with a file URI to
        // the PNG as a successful result.
        tap(e.findViewById(view));
        Intent pick = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    private JsonArray photos(int id) {
        // Reads the stored photos array afresh on each call, so the waits below see backend
        // updates.
        return user(id).getAsJsonArray("photos");
    }

    @Test
    public void photosAreUploadedReplacedAndRemovedThroughTheirSlots() throws Exception {
        int id = profile("photos");
        File png = png(0x000000);
        EditProfileActivity e = open(dashboard());
        // Slot 2 starts empty, so its remove button is hidden.
        assertEquals(View.GONE, e.findViewById(R.id.image2Cancel).getVisibility());

        // The profile photo slot adds the first entry to photos and sets pic.
        pick(e, R.id.userPic, png);
        TestBackend.await(() -> photos(id).size() == 1 && !Store.str(user(id), "pic").isEmpty());
        String avatar = Store.str(user(id), "pic");
        pick(e, R.id.image2, png);
        TestBackend.await(() -> photos(id).size() == 2);
        assertEquals(avatar, Store.str(user(id), "pic")); // a gallery photo leaves the profile photo as it was
        TestBackend.await(() -> e.findViewById(R.id.image2Cancel).getVisibility() == View.VISIBLE);
        // The first photo's path before replacement, compared below to show that slot 1 was
        // replaced rather than added to.
        String first = Store.str(photos(id).get(0).getAsJsonObject(), "normal_path");
        AtomicInteger answers = new AtomicInteger();
        // Counts UserEvent posts on the bus; one arriving shows the app has the replaced photo
        // before the remove tap below.
        RxBus.INSTANCE.listen(UserEvent.class).subscribe(ev -> answers.incrementAndGet());
        pick(e, R.id.image1, png);
        TestBackend.await(() -> !Store.str(photos(id).get(0).getAsJsonObject(), "normal_path").equals(first));
        TestBackend.await(() -> answers.get() > 0); // the app has the replaced photo before the next tap
        assertEquals(2, photos(id).size());

        // The second photo's id; after removal no entry may carry it, which is checked in the JSON
        // text as the id key followed by a comma.
        String second = Store.str(photos(id).get(1).getAsJsonObject(), "id");
        tap(e.findViewById(R.id.image2Cancel));
        TestBackend.await(() -> photos(id).size() == 1);
        assertFalse(photos(id).toString().contains("\"id\":" + second + ","));
        TestBackend.await(() -> e.findViewById(R.id.image2Cancel).getVisibility() == View.GONE);
    }

    /**
     * Taps the view, then confirms the SweetAlertDialog that the tap opens.
     */
    private static void confirm(EditProfileActivity e, int view) {
        tap(e.findViewById(view));
        tap(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM));
    }

    @Test
    public void disablingThenDeletingTheProfileStoresItsStatus() {
        int id = profile("disable");
        EditProfileActivity e = open(dashboard());
        confirm(e, R.id.tvDisableProfile);
        // Each status change is checked twice: in the app's confirmation dialog text and in the
        // status stored on the backend.
        TestBackend.await(() -> dialogShows("Profile status is now disabled"));
        assertEquals("disabled", Store.str(user(id), "status"));
        confirm(e, R.id.tvDeleteProfile);
        TestBackend.await(() -> dialogShows("Profile status is now deleted"));
        assertEquals("deleted", Store.str(user(id), "status"));
        // the deleted profile's session is refused; closing the dialog signs out to the start
        SweetAlertDialog deleted = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Saving after deletion sends the refused session, so the screen shows the invalid-auth
        // message.
        tap(e.findViewById(R.id.tvSave));
        TestBackend.await(() -> withText(e.getWindow().getDecorView(), "Invalid auth, please sign in again") != null);
        tap(deleted.getButton(SweetAlertDialog.BUTTON_CONFIRM));
        // Idling a second lets the sign-out that follows the dialog's confirm run before the
        // checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(e.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("auth"));
    }

    @Test
    public void backWithoutSavingLeavesTheProfileAsItWas() {
        int id = profile("back");
        EditProfileActivity e = open(dashboard());
        ((EditText) e.findViewById(R.id.etCity)).setText("Paris");
        tap(e.findViewById(R.id.ivBack));
        assertTrue(e.isFinishing());
        // Idling runs any work posted while leaving, so the store is read only after it, and the
        // city must still be Lyon.
        ShadowLooper.idleMainLooper();
        assertEquals("Lyon", Store.str(user(id), "city"));
    }
}
