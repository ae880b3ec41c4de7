/*
 * Robolectric tests for UserDetailActivity, the screen that shows another user's profile, run
 * against an in-process backend whose Store holds users, relations, reports and photos. Each test
 * seeds accounts through TestBackend: signUp creates the signed-in viewer and register creates
 * other users, with optional endpoint and JSON-fragment pairs. The test then opens the activity
 * with a User built for that viewer, taps views, and checks either the UI or the Store. Results
 * that arrive asynchronously are polled with TestBackend.await instead of asserted at once. Store
 * fields are only read while holding the store's monitor.
 */
package nortenix.dilf.detail;

import static nortenix.dilf.TestBackend.has;
import static nortenix.dilf.TestBackend.icon;
import static nortenix.dilf.TestBackend.open;
import static nortenix.dilf.TestBackend.openAndRefresh;
import static nortenix.dilf.TestBackend.register;
import static nortenix.dilf.TestBackend.signUp;
import static nortenix.dilf.TestBackend.tap;
import static nortenix.dilf.TestBackend.text;
import static nortenix.dilf.TestBackend.user;
import static nortenix.dilf.TestBackend.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.event.BaseUserAction;
import nortenix.dilf.domain.model.Album;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.album.ReceivedAlbumDetailFragment;
import nortenix.dilf.ui.home.chat.ChatActivity;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.ui.home.login.PreRegisterActivity;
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
import rx.Subscription;
import server.Store;

/** Another user's profile (UserDetailActivity) and its actions, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailTest {
    /**
     * JUnit builds a new instance for each test method, so TestBackend.start() runs once per test;
     * the returned store is what the assertions inspect.
     */
    private final Store store = TestBackend.start().store();

    /** A signed-in viewer in London and, in Brighton, a user with a partner, tags, texts and a Facebook name. */
    private int[] viewerAndProfile() {
        // The viewer's coordinates are the point the profile's distance is measured from; the
        // distance tests expect forty-odd miles or seventy-odd km to the Brighton location below.
        int viewer = signUp("dviewer", "__lat", 51.5074, "__lng", -0.1278);
        // The partner is registered first because the profile's partner_id field needs its id.
        int partner = register("dpartner").get("id").getAsInt();
        // "iam" repeats daddy, so the tag row must show it once (two tags expected), and
        // partner_id links the partner row to the user just registered.
        int profile = register("dprofile", "user/profile", "\"city\":\"brighton\",\"body_height\":\"170\",\"body_weight\":\"80\","
                + "\"body_hair\":\"hairy\",\"ethnicity\":\"latino\",\"relationship_status\":\"partnered\",\"iam\":\"daddy,chubby,daddy\","
                + "\"aboutme\":\"Easy going.\",\"facebook\":\"dsam\",\"homepage\":\"www.dsam.example\",\"partner_id\":\"" + partner + "\"",
                "user/location", "\"lat\":\"50.8225\",\"lng\":\"-0.1372\"").get("id").getAsInt();
        // Callers index this as ids[0] viewer, ids[1] profile, ids[2] partner.
        return new int[]{viewer, profile, partner};
    }

    /**
     * Opens the options sheet from the block button and picks an item by its text; the dialog
     * returned is whatever is newest afterwards, which is the one the item opened if it opened
     * any.
     */
    private static Dialog sheetTap(UserDetailActivity a, String item) {
        tap(a.findViewById(R.id.userBlock));
        tap(ShadowDialog.getLatestDialog(), item);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * getNextStartedActivity removes the intent from Robolectric's queue, so each call checks the
     * next launch in order and returns the User it carries under INTENT_USER.
     */
    private static User started(UserDetailActivity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return (User) next.getSerializableExtra(UserDetailActivity.INTENT_USER);
    }

    @Test
    public void profileShowsTheUserThenRefreshesAndRecordsTheView() {
        int[] ids = viewerAndProfile();
        UserDetailActivity a = openAndRefresh(user(ids[1], ids[0]));
        assertEquals(Store.str(store.users.get(ids[1]), "username"), text(a.findViewById(R.id.tvUsername)));
        assertEquals("Online", text(a.findViewById(R.id.tvUserOnline)));
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1970 - 1;
        // Raw profile values are shown formatted: "brighton" becomes "Brighton, France",
        // "partnered" becomes "Partnered", "latino" becomes "Latino", weight gets " lbs", and the
        // parts are joined by " | " and line breaks.
        assertEquals(age + " | Brighton, France\nPartnered\nLatino | 170 | 80 lbs | Hairy", text(a.findViewById(R.id.tvBody)));
        ViewGroup tags = a.findViewById(R.id.iamtags);
        // Three comma-separated iam values but two views, because the duplicate daddy tag is
        // dropped.
        assertEquals(2, tags.getChildCount());
        assertNotNull(withText(tags, "Chubby"));
        assertEquals("Easy going.", text(a.findViewById(R.id.tvAboutMe)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFacebook).getVisibility());
        // The partner row shows the partner's username as stored, not an id.
        assertEquals(Store.str(store.users.get(ids[2]), "username"), text(a.findViewById(R.id.tvPartner)));
        // No fetish tags were seeded, so that section is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.llfetishtags).getVisibility());
        // Without the metric setting the distance is in miles with two decimals.
        assertTrue(text(a.findViewById(R.id.tvDistance)).matches("4\\d\\.\\d\\d mi away"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivUserPin).getVisibility());
        // Opening the profile must record a view from the viewer on the backend.
        synchronized (store) {
            assertTrue(store.sources("view", ids[1]).contains(ids[0]));
        }
    }

    @Test
    public void distanceShowsInKmWithTheMetricSettingAndNotWhenTheUserHidesIt() {
        int[] ids = viewerAndProfile();
        // The preference is written before the screen opens, because the distance text is produced
        // while the profile loads.
        UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("usemetricsystem", true).commit();
        UserDetailActivity a = openAndRefresh(user(ids[1], ids[0]));
        // With the metric setting the distance is in km with one decimal.
        assertTrue(text(a.findViewById(R.id.tvDistance)).matches("7\\d\\.\\d km away"));

        // This user turns on hide-distance, so the screen must show no distance text and no pin
        // even though a location exists.
        int hidden = register("dhidden", "user/location", "\"lat\":\"50.8\",\"lng\":\"-0.1\"", "user/hide-distance", "\"hide\":\"1\"")
                .get("id").getAsInt();
        UserDetailActivity b = openAndRefresh(user(hidden, ids[0]));
        assertEquals("", text(b.findViewById(R.id.tvDistance)));
        assertEquals(View.GONE, b.findViewById(R.id.ivUserPin).getVisibility());
    }

    @Test
    public void photoPagerShowsThePlaceholderFromTheFourthPhotoToBasicViewersOnly() {
        int profile = register("dphotos").get("id").getAsInt();
        synchronized (store) {
            JsonObject u = store.users.get(profile);
            // Three solid-colour photos are added straight to the store.
            for (String c : new String[]{"#102030", "#203040", "#304050"}) store.addProfilePhoto(u, store.colourImage(c));
        }
        // The same profile is viewed twice, first by a basic viewer, then by a pro viewer whose
        // expiry lies well ahead.
        for (boolean pro : new boolean[]{false, true}) {
            int me = pro ? signUp("dpro", "is_pro", true, "pro_expired", "2031-01-01 10:00:00") : signUp("dbasic");
            UserDetailActivity a = open(user(profile, me));
            ViewPager2 pager = a.findViewById(R.id.vpPhotos);
            assertEquals(4, pager.getAdapter().getItemCount());
            // The fourth page (index 3) is the first one shown as a placeholder to basic viewers;
            // idling lets the pager lay it out before its view holder is looked up.
            pager.setCurrentItem(3, false);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(3);
            ImageView image = page.itemView.findViewById(R.id.imageView);
            TestBackend.await(() -> image.getDrawable() != null); // a photo loads from the backend
            boolean placeholder = icon(image) == R.drawable.premium_only_photo;
            // Basic viewers see the premium placeholder on that page, pro viewers see the real
            // photo.
            assertEquals(!pro, placeholder);
        }
    }

    @Test
    public void favouriteIconFollowsTheBackend() {
        int me = signUp("dfan");
        int profile = register("dstar").get("id").getAsInt();
        UserDetailActivity a = open(user(profile, me));
        View fav = a.findViewById(R.id.userFavorite);
        assertEquals(R.drawable.ic_bottom_favorite_white, icon(fav));
        tap(fav);
        // The icon only changes once the backend has answered, so each toggle is awaited before
        // the relation is checked.
        TestBackend.await(() -> icon(fav) == R.drawable.ic_bottom_tapped_favorites_icon);
        assertTrue(has("favorite", me, profile));
        tap(fav);
        TestBackend.await(() -> icon(fav) == R.drawable.ic_bottom_favorite_white);
        assertFalse(has("favorite", me, profile));
    }

    @Test
    public void aRowOpenedAgainIsRedrawnFromTheFreshProfile() {
        int me = signUp("dagain");
        int profile = register("drow", "user/profile", "\"aboutme\":\"Big guy\"").get("id").getAsInt();
        // The User is built before the store is changed, so it carries stale state; the screen
        // must refresh from the backend to show the changes.
        User row = user(profile, me); // the grid's copy, from before the favourite, the share, going offline and the emptied about-me
        synchronized (store) {
            // An "unset" about-me counts as empty, so its section is hidden.
            store.users.get(profile).addProperty("aboutme", "unset");
            store.relate("favorite", me, profile);
            store.relate("album_access", me, profile);
            store.users.get(profile).addProperty("online_status", "offline");
        }
        UserDetailActivity a = openAndRefresh(row);
        assertEquals(R.drawable.ic_bottom_tapped_favorites_icon, icon(a.findViewById(R.id.userFavorite)));
        assertEquals(R.drawable.ic_album_blue, icon(a.findViewById(R.id.albumAccess)));
        assertEquals("Offline", text(a.findViewById(R.id.tvUserOnline)));
        assertEquals(View.GONE, a.findViewById(R.id.llaboutme).getVisibility());
        // Tapping favourite now removes it, which shows that the screen's state came from the
        // fresh profile and not from the stale row.
        tap(a.findViewById(R.id.userFavorite));
        TestBackend.await(() -> !has("favorite", me, profile));
    }

    @Test
    public void pokeIsSentOnConfirmAndCancelClosesTheDialog() {
        int me = signUp("dpoker");
        int profile = register("dpoked").get("id").getAsInt();
        UserDetailActivity a = open(user(profile, me));
        tap(a.findViewById(R.id.userPoke));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must close the dialog without sending a poke; the looper is idled so the
        // dismissal runs before isShowing is checked.
        tap(dialog.getButton(SweetAlertDialog.BUTTON_CANCEL));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertFalse(has("poke", me, profile));

        tap(a.findViewById(R.id.userPoke));
        // Confirming sends the poke, and the poke icon switches to its tapped form once the
        // backend replies.
        tap(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM));
        TestBackend.await(() -> icon(a.findViewById(R.id.userPoke)) == R.drawable.ic_bottom_tapped_dilfs_views_icon);
        assertTrue(has("poke", me, profile));
    }

    @Test
    public void sharingMyAlbumFlipsTheAlbumIconOnly() {
        int me = signUp("dsharer");
        int profile = register("dshared").get("id").getAsInt();
        UserDetailActivity a = open(user(profile, me));
        List<String> replies = new ArrayList<>();
        // Each backend reply is published on RxBus as a BaseUserAction, so counting messages lets
        // the loop wait for the share and then the unshare.
        Subscription sub = RxBus.INSTANCE.listen(BaseUserAction.class).subscribe(e -> replies.add(e.getMessage()));
        try {
            // The first pass shares the album and the second takes it back, each confirmed through
            // the dialog.
            for (boolean share : new boolean[]{true, false}) {
                tap(a.findViewById(R.id.albumAccess));
                tap(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM));
                TestBackend.await(() -> replies.size() == (share ? 1 : 2));
                assertEquals(share, has("album_access", me, profile));
                assertEquals(share ? R.drawable.ic_album_blue : R.drawable.ic_album, icon(a.findViewById(R.id.albumAccess)));
                // The favourite icon must stay as it was, so the album reply only updates the
                // album icon.
                assertEquals(R.drawable.ic_bottom_favorite_white, icon(a.findViewById(R.id.userFavorite)));
            }
        } finally {
            // RxBus.INSTANCE is shared across tests, so the subscription is dropped even when an
            // assertion fails.
            sub.unsubscribe();
        }
    }

    @Test
    public void theirSharedAlbumOpensOnTheDashboardAndAnUnsharedOneToasts() {
        int me = signUp("dreceiver");
        // The owner grants the viewer access to their album during registration, so the blue album
        // button appears once the profile loads.
        int owner = register("downer", "user/album/access/manage", "\"user_id\":\"" + me + "\"").get("id").getAsInt();
        UserDetailActivity a = open(user(owner, me));
        TestBackend.await(() -> a.findViewById(R.id.userAlbumBlue).getVisibility() == View.VISIBLE);
        tap(a.findViewById(R.id.userAlbumBlue));
        // Tapping finishes the screen with result code 67 and the shared Album under the "user"
        // extra; passing the same code and intent to a new dashboard must open
        // ReceivedAlbumDetailFragment.
        assertEquals(67, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Private Album", ((Album) result.getSerializableExtra("user")).getName());
        assertTrue(a.isFinishing());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.onActivityResult(67, 67, result);
        dashboard.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag(ReceivedAlbumDetailFragment.class.getName()));

        UserDetailActivity b = openAndRefresh(user(register("dprivate").get("id").getAsInt(), me));
        // A user who shared nothing shows the white album button, which only toasts.
        tap(b.findViewById(R.id.userAlbumWhite));
        assertEquals("Private Albums Photos are locked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatOpensForMembersAndGuestsAreSentToPreRegister() {
        int me = signUp("dchatter");
        int profile = register("dchatted").get("id").getAsInt();
        UserDetailActivity a = open(user(profile, me));
        tap(a.findViewById(R.id.userChat));
        assertEquals(profile, started(a, ChatActivity.class).getId());

        // Removing the auth preference turns the viewer into a guest; a profile opened by a guest
        // sends them straight to PreRegisterActivity, and so does the chat button.
        UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication()).edit().remove("auth").commit();
        UserDetailActivity guest = open(user(profile, null));
        started(guest, PreRegisterActivity.class);
        tap(guest.findViewById(R.id.userChat));
        started(guest, PreRegisterActivity.class);
        // With the device token also removed, a guest is still sent to PreRegisterActivity.
        UtilitySharedPreferences.INSTANCE.defaultPrefs(RuntimeEnvironment.getApplication()).edit().remove("token").commit();
        started(open(user(profile, null)), PreRegisterActivity.class); // nor a device token
    }

    @Test
    public void aClosedProfileNoLongerFollowsTheBus() {
        int me = signUp("dcloser");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra(UserDetailActivity.INTENT_USER, user(register("dclosed").get("id").getAsInt(), me));
        ActivityController<UserDetailActivity> c = Robolectric.buildActivity(UserDetailActivity.class, intent).setup();
        // After destroy the screen must have stopped listening, so a favourite message published
        // on the bus leaves the icon unchanged.
        c.pause().stop().destroy();
        RxBus.INSTANCE.publish(new BaseUserAction("Added to favorites"));
        assertEquals(R.drawable.ic_bottom_favorite_white, icon(c.get().findViewById(R.id.userFavorite)));
    }

    @Test
    public void optionsSheetReportsAndBlocksThenUnblocks() {
        int me = signUp("dreporter");
        int profile = register("dreported").get("id").getAsInt();
        UserDetailActivity a = open(user(profile, me));
        // The report dialog's text is sent as the report and must reach the store against the
        // profile's id.
        AlertDialog report = (AlertDialog) sheetTap(a, "Report User");
        ((EditText) report.findViewById(R.id.editText)).setText("Spam");
        tap(report.getButton(DialogInterface.BUTTON_POSITIVE));
        TestBackend.await(() -> {
            synchronized (store) {
                return store.reports.stream().anyMatch(r -> Store.num(r, "reported_id") == profile && Store.str(r, "report").equals("Spam"));
            }
        });
        // Confirmation messages are looked for anywhere in the window's view tree.
        assertNotNull(withText(a.getWindow().getDecorView(), "User Reported"));

        // Blocking and then removing the block each change the store's block relation.
        sheetTap(a, "Block User");
        TestBackend.await(() -> has("block", me, profile));
        assertNotNull(withText(a.getWindow().getDecorView(), "User Blocked"));
        sheetTap(a, "Remove Block");
        TestBackend.await(() -> !has("block", me, profile));
    }

    @Test
    public void socialLinkAndPartnerOpenTheirScreensAndThePartnerLeavesThisProfileAlone() {
        int[] ids = viewerAndProfile();
        UserDetailActivity a = open(user(ids[1], ids[0]));
        tap(a.findViewById(R.id.ivFacebook));
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.facebook.com/dsam", link.getDataString());
        tap(a.findViewById(R.id.ivHomepage));
        assertEquals("http://www.dsam.example", shadowOf(a).getNextStartedActivity().getDataString());

        tap(a.findViewById(R.id.llPartner));
        // The partner row opens another UserDetailActivity for the partner.
        User partner = started(a, UserDetailActivity.class);
        assertEquals(ids[2], partner.getId());
        // Opening the partner's profile must leave the first screen on its own user, so its chat
        // button still targets ids[1].
        openAndRefresh(partner);
        tap(a.findViewById(R.id.userChat));
        assertEquals(ids[1], started(a, ChatActivity.class).getId());
    }
}
