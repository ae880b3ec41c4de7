/*
 * Robolectric UI tests drive the album screens of the dashboard against a backend whose Store they
 * seed and read directly. Each test signs in, builds the dashboard, navigates by clicks, answers
 * pickers with activity results, and polls with await until the asynchronous loads show up on
 * screen and in the store. The Store is the object the backend answers from, so every seed and
 * read in these tests locks it first. Set-up grants permissions, registers a media store provider
 * and wipes Paper, and teardown destroys the dashboard.
 */
package nortenix.dilf.albums;

import static nortenix.dilf.TestBackend.await;
import static nortenix.dilf.TestBackend.has;
import static nortenix.dilf.TestBackend.laidOut;
import static nortenix.dilf.TestBackend.png;
import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.tap;
import static nortenix.dilf.TestBackend.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import device.MediaStoreProvider;
import io.paperdb.Paper;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import nortenix.dilf.DConstants;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.model.Album;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.album.AlbumDetailFragment;
import nortenix.dilf.ui.home.album.AlbumsFragment;
import nortenix.dilf.ui.home.album.MyAlbumAdapter;
import nortenix.dilf.ui.home.album.PrivateAlbums;
import nortenix.dilf.ui.home.album.ReceivedAlbumDetailFragment;
import nortenix.dilf.ui.home.album.ReceivedAlbumDetailListFragment;
import nortenix.dilf.ui.home.album.ReceivedScreenPagerActivity;
import nortenix.dilf.ui.home.album.SharedAlbumFragment;
import nortenix.dilf.ui.home.album.VideoplayerActivity;
import nortenix.dilf.ui.home.detail.FullScreenImageActivity;
import nortenix.dilf.ui.home.login.LoginFragment;
import nortenix.dilf.ui.home.login.PreRegisterActivity;
import nortenix.dilf.ui.home.profile.EditProfileActivity;
import nortenix.dilf.ui.home.profile.settings.MainSettingsFragment;
import nortenix.dilf.util.UtilitySharedPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.Store;

/** Albums: from the dashboard's albums icon (and edit profile) against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {
    /**
     * Created once per test method, since JUnit 4 builds a new instance of the class for each
     * test.
     */
    private final server.Backend backend = TestBackend.start();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that leave() can run the dashboard's lifecycle down to destroy; it stays null until
     * dashboard() has been called.
     */
    private ActivityController<DashboardActivity> dashboard;
    /**
     * The started dashboard, used for fragment lookups, started intents, toasts in its decor view
     * and fed-back results.
     */
    private DashboardActivity a;

    /**
     * Granting the permissions up front means the camera and storage checks pass without a prompt,
     * and registering MediaStoreProvider under MediaStore.AUTHORITY lets the Uris made by
     * MediaStoreProvider.add resolve when the app reads a picked file.
     */
    @Before
    public void phone() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Paper.book().destroy(); // a new install: Paper keeps its first folder for the whole JVM
    }

    /** Leaves the dashboard, so that its fragments stop answering the app-wide bus in the tests that follow. */
    @After
    public void leave() {
        // The null check skips teardown when a test never built the dashboard.
        if (dashboard != null) dashboard.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void myAlbumsListsThemAndTheAddTileCreatesOne() {
        // Tab 1 is My Albums. The await requires both the adapter swap to MyAlbumAdapter and a row
        // count equal to owner 1's albums in the store, because switching tabs loads the list
        // asynchronously.
        AlbumsFragment f = albums("marc@dilf.test", "marc1234");
        TabLayout tabs = f.requireView().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        RecyclerView list = f.requireView().findViewById(R.id.rvAlbums);
        int mine = albumsOf(1).size();
        await(() -> list.getAdapter() instanceof MyAlbumAdapter && list.getAdapter().getItemCount() == mine);
        f.requireView().findViewById(R.id.rv_my_album_image_row).performClick();
        // The add tile opens a name prompt, which is the latest dialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText)).setText("Summer");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the success toast in the window and one extra row, so the list has
        // reloaded after the create call.
        await(() -> withText(a.getWindow().getDecorView(), "Album created successfully") != null && list.getAdapter().getItemCount() == mine + 1);
        assertTrue(albumsOf(1).contains("Summer"));
        assertNotNull(withText(laidOut(list), "Summer"));
        // Checks that the reload keeps the My Albums tab selected rather than jumping back to tab
        // 0.
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void albumDetailListsItsAssetsAndTheAddCellOpensTheSheet() {
        // Two colours become two photo assets. Together with the add cell at position 0, the grid
        // should show 3 items.
        album(3, "Beach", "#112233", "#445566");
        AlbumDetailFragment f = openMine("hans@dilf.test", "hans1234", "Beach");
        RecyclerView grid = f.requireView().findViewById(R.id.rvAlbumDetail);
        await(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Beach", ((TextView) f.requireView().findViewById(R.id.tvAlbumName)).getText().toString());
        // Position 1 is a photo, so its play icon must be hidden.
        assertEquals(View.GONE, cell(grid, 1).findViewById(R.id.icVideoPlay).getVisibility());
        cell(grid, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet is checked only by the text of its items.
        for (String item : new String[]{"Options", "Upload Photo", "Upload Video", "Delete Album", "Cancel"}) {
            assertNotNull(item, withText(sheet.getWindow().getDecorView(), item));
        }
    }

    @Test
    public void uploadedPhotoAppearsInTheGridServedByTheBackend() throws Exception {
        // With no colours the album has no assets, so the grid holds only the add cell (1 item),
        // and one upload makes it 2.
        JsonObject album = album(4, "Garden");
        AlbumDetailFragment f = openMine("tom@dilf.test", "tom12345", "Garden");
        RecyclerView grid = f.requireView().findViewById(R.id.rvAlbumDetail);
        File png = png(Color.RED);
        uploadPhoto(grid, png);
        await(() -> grid.getAdapter().getItemCount() == 2);
        // The upload is the album's only asset, so get(0) is it.
        JsonObject asset = assets(Store.num(album, "id")).get(0);
        assertEquals("photo", Store.str(asset, "asset_type"));
        // The thumbnail served over HTTP must be byte-for-byte the uploaded PNG.
        assertArrayEquals(Files.readAllBytes(png.toPath()), served(Store.str(asset, "thumb_path")));
    }

    @Test
    public void uploadedVideoShowsItsThumbnailPlaysAndIsRemoved() throws Exception {
        JsonObject album = album(5, "Clips");
        AlbumDetailFragment f = openMine("sam@dilf.test", "sam12345", "Clips");
        RecyclerView grid = f.requireView().findViewById(R.id.rvAlbumDetail);
        // The clip is the app's raw splash video copied to a temp file, so the upload has real
        // video bytes.
        pickVideo(grid, video());
        await(() -> grid.getAdapter().getItemCount() == 2);
        JsonObject asset = assets(Store.num(album, "id")).get(0);
        assertEquals("video", Store.str(asset, "asset_type"));
        // Both the generated thumbnail and the stored video must be served with content.
        assertTrue(served(Store.str(asset, "thumb_path")).length > 0);
        assertTrue(served(Store.str(asset, "path")).length > 0);
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.icVideoPlay).getVisibility());

        // Tapping the video cell starts VideoplayerActivity, which started() builds from that
        // intent.
        cell(grid, 1).performClick();
        VideoplayerActivity player = started(VideoplayerActivity.class);
        // The player must stream the asset's url field as stored by the backend.
        assertEquals(Store.str(asset, "url"), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        player.findViewById(R.id.rlOption).performClick();
        tap(ShadowDialog.getLatestDialog(), "Remove Video");
        // Removal goes through the backend, so the test waits for the store to drop the asset
        // before checking that the player has closed.
        await(() -> assets(Store.num(album, "id")).isEmpty());
        assertTrue(player.isFinishing());
    }

    @Test
    public void unreadableVideoOrCancelledPickLeavesTheGridAndTheNextPickUploads() throws Exception {
        JsonObject album = album(6, "Trips");
        AlbumDetailFragment f = openMine("jan@dilf.test", "jan12345", "Trips");
        RecyclerView grid = f.requireView().findViewById(R.id.rvAlbumDetail);
        // The file is never created, so the picked Uri points at unreadable content.
        pickVideo(grid, new File(app.getCacheDir(), "gone.mp4"));
        // Idling for two seconds gives any upload attempt time to run. The progress dialog must
        // then be gone and the grid left at the add cell only.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, grid.getAdapter().getItemCount());
        cell(grid, 0).performClick();
        tap(ShadowDialog.getLatestDialog(), "Upload Photo");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // A cancelled pick with no data must leave the screen ready for the next pick.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        uploadPhoto(grid, png(Color.BLUE));
        // Exactly one asset proves that neither the unreadable video nor the cancel uploaded
        // anything.
        await(() -> assets(Store.num(album, "id")).size() == 1 && grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void photoOpensFullScreenAndIsRemovedFromTheAlbum() {
        // One colour gives one asset, so the grid count is 2.
        JsonObject album = album(3, "Snow", "#ffffff");
        AlbumDetailFragment f = openMine("hans@dilf.test", "hans1234", "Snow");
        RecyclerView grid = f.requireView().findViewById(R.id.rvAlbumDetail);
        await(() -> grid.getAdapter().getItemCount() == 2);
        JsonObject asset = assets(Store.num(album, "id")).get(0);
        cell(grid, 1).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        // The full-screen intent carries the image base URL plus the asset's normal_path.
        assertEquals(DConstants.Companion.getImage_path_url() + Store.str(asset, "normal_path"), full.getStringExtra("images"));
        // The full-screen activity is built from the captured intent, because Robolectric records
        // the start without launching it.
        FullScreenImageActivity screen = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        screen.findViewById(R.id.rlOption).performClick();
        tap(ShadowDialog.getLatestDialog(), app.getString(R.string.remove_photo));
        // The screen finishes at once, before the backend delete has completed, so the store is
        // awaited afterwards.
        assertTrue(screen.isFinishing());
        await(() -> assets(Store.num(album, "id")).isEmpty());
    }

    @Test
    public void deletingAnAlbumGoesBackToMyAlbumsWithoutItAndWithoutMoreTabs() {
        // An album with no assets gives a grid of just the add cell.
        album(4, "Old");
        AlbumDetailFragment f = openMine("tom@dilf.test", "tom12345", "Old");
        RecyclerView grid = f.requireView().findViewById(R.id.rvAlbumDetail);
        await(() -> grid.getAdapter().getItemCount() == 1);
        cell(grid, 0).performClick();
        tap(ShadowDialog.getLatestDialog(), "Delete Album");
        // Waits for the backend removal and the success toast.
        await(() -> !albumsOf(4).contains("Old") && withText(a.getWindow().getDecorView(), "Album deleted successfully") != null);
        AlbumsFragment albums = shown(a, AlbumsFragment.class);
        RecyclerView list = albums.requireView().findViewById(R.id.rvAlbums);
        // The detail fragment must be popped by tag, and the list must match owner 4's remaining
        // albums.
        await(() -> a.getSupportFragmentManager().findFragmentByTag(AlbumDetailFragment.class.getName()) == null
                && list.getAdapter().getItemCount() == albumsOf(4).size());
        assertNull(withText(laidOut(list), "Old"));
        TabLayout tabs = albums.requireView().findViewById(R.id.tab_layout);
        // The albums screen must come back with its two tabs, not extra ones, and with My Albums
        // still selected.
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void receivedAlbumOpensTheSendersAlbumsItsAssetsThePagerAndTheVideo() {
        // Gives user 6 access to owner 3's albums; the received list then shows owner 3 as hans.
        relate("album_access", 3, 6);
        JsonObject album = album(3, "For jan", "#aa0000", "#00aa00");
        JsonObject video;
        // The store is locked while the thumbnail, the video file and the asset are added, so the
        // backend never sees a half-built asset.
        synchronized (backend.store()) {
            String thumb = backend.store().colourImage("#0000aa");
            video = backend.store().addAsset(album, "video", backend.store().saveFile(new byte[]{1, 2, 3}, "v.mp4", "video/mp4"), thumb);
        }
        AlbumsFragment albums = albums("jan@dilf.test", "jan12345");
        RecyclerView received = albums.requireView().findViewById(R.id.rvAlbums);
        // The default tab lists the senders who shared with the user.
        await(() -> received.getAdapter() != null && withText(laidOut(received), "hans") != null);
        cell(received, indexOf(received, "hans")).performClick();
        await(() -> shown(a, ReceivedAlbumDetailFragment.class) != null && shown(a, ReceivedAlbumDetailFragment.class).getView() != null);
        ReceivedAlbumDetailFragment sender = shown(a, ReceivedAlbumDetailFragment.class);
        RecyclerView senderAlbums = sender.requireView().findViewById(R.id.rvAlbumDetail);
        await(() -> senderAlbums.getAdapter() != null && withText(laidOut(senderAlbums), "For jan") != null);
        assertEquals("hans", ((TextView) sender.requireView().findViewById(R.id.tvAlbumName)).getText().toString());
        cell(senderAlbums, indexOf(senderAlbums, "For jan")).performClick();
        await(() -> shown(a, ReceivedAlbumDetailListFragment.class) != null && shown(a, ReceivedAlbumDetailListFragment.class).getView() != null);
        ReceivedAlbumDetailListFragment list = shown(a, ReceivedAlbumDetailListFragment.class);
        RecyclerView grid = list.requireView().findViewById(R.id.rvAlbumDetail);
        // Three items means two photos plus the video with no add cell, so the positions follow
        // the order the assets were added.
        await(() -> grid.getAdapter().getItemCount() == 3);

        cell(grid, 1).performClick();
        ReceivedScreenPagerActivity pager = started(ReceivedScreenPagerActivity.class);
        // The pager must open on the tapped photo, index 1.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        cell(grid, 2).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoplayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(DConstants.Companion.getImage_path_url() + Store.str(video, "path"), play.getStringExtra("url"));
        // The default of true makes a missing extra fail, so the player must be told explicitly
        // not to offer removal.
        assertFalse(play.getBooleanExtra("remove", true));
    }

    @Test
    public void sharedWithListRemovesAccessAndReloads() {
        // Owner 5 shares with users 2 and 3, so the shared-with list starts with two rows.
        relate("album_access", 5, 2);
        relate("album_access", 5, 3);
        AlbumsFragment albums = albums("sam@dilf.test", "sam12345");
        // The settings icon opens the list of users the albums are shared with.
        albums.requireView().findViewById(R.id.ivSettings).performClick();
        await(() -> shown(a, SharedAlbumFragment.class) != null);
        RecyclerView list = shown(a, SharedAlbumFragment.class).requireView().findViewById(R.id.rvReceivedAlbums);
        await(() -> list.getAdapter().getItemCount() == 2);
        cell(list, indexOf(list, "hans")).performClick();
        tap(ShadowDialog.getLatestDialog(), "Remove Access");
        // Removing hans deletes the 5→3 access, leaving one row, pierre.
        await(() -> !has("album_access", 5, 3) && list.getAdapter().getItemCount() == 1);
        assertNotNull(withText(laidOut(list), "pierre"));
    }

    @Test
    public void privateAlbumsFromEditProfileListCreateOpenAndGoBack() {
        // The path runs from dashboard settings to edit profile and then to its albums button.
        dashboard("tom@dilf.test", "tom12345");
        tap(a.findViewById(R.id.ivDashSettings));
        tap(shown(a, MainSettingsFragment.class).requireView().findViewById(R.id.btnEditProfile));
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup().get();
        profile.findViewById(R.id.btnAlbums).performClick();
        assertTrue(profile.isFinishing());
        // Feeding the profile's result back by hand makes the dashboard open PrivateAlbums, just
        // as a real return from the activity would.
        shadowOf(a).receiveResult(edit.intent, shadowOf(profile).getResultCode(), null);

        await(() -> shown(a, PrivateAlbums.class) != null && shown(a, PrivateAlbums.class).getView() != null);
        View screen = shown(a, PrivateAlbums.class).requireView();
        RecyclerView list = screen.findViewById(R.id.rvAlbums);
        // The count is captured before the create, so the await below can expect exactly one more
        // row.
        int mine = albumsOf(4).size();
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == mine);
        screen.findViewById(R.id.rv_my_album_image_row).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText)).setText("Paris");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> albumsOf(4).contains("Paris") && list.getAdapter().getItemCount() == mine + 1);
        cell(list, indexOf(list, "Paris")).performClick();
        await(() -> shown(a, AlbumDetailFragment.class) != null && shown(a, AlbumDetailFragment.class).getView() != null);
        assertEquals("Paris", ((TextView) shown(a, AlbumDetailFragment.class).requireView().findViewById(R.id.tvAlbumName)).getText().toString());
        // tvBack pops the detail fragment and leaves PrivateAlbums showing.
        shown(a, AlbumDetailFragment.class).requireView().findViewById(R.id.tvBack).performClick();
        await(() -> shown(a, AlbumDetailFragment.class) == null);
        screen.findViewById(R.id.ivBack).performClick();
        // ivBack returns by starting EditProfileActivity for a result again.
        assertEquals(EditProfileActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsTheBackendsMessage() {
        dashboard("marc@dilf.test", "marc1234");
        // Waits until the dashboard reports its start-up calls done, so only the albums load runs
        // under the unavailable backend.
        await(a::getInitiateapi);
        // Runs the albums tap inside TestBackend.showsUnavailable and hands back the activity
        // whose screen is checked for the backend's message.
        TestBackend.showsUnavailable(() -> {
            a.findViewById(R.id.ivDashAlbums).performClick();
            return a;
        });
    }

    /** Without a stored auth the album screen sends to pre-registration and private albums show the login dialog. */
    @Test
    public void albumScreensOpenedWithoutStoredAuthAskToSignIn() {
        album(4, "Lost");
        // openMine is used only to get a real Album model to re-open later.
        Album lost = openMine("tom@dilf.test", "tom12345", "Lost").getAlbum();
        // commit() writes synchronously, so the auth is gone before the fragments below read it.
        UtilitySharedPreferences.INSTANCE.defaultPrefs(app).edit().remove("auth").commit();
        // Without auth, the album detail must send the user to PreRegisterActivity.
        a.addFragment(AlbumDetailFragment.Companion.newInstance(lost), "album");
        ShadowLooper.idleMainLooper();
        assertEquals(PreRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The same missing auth makes PrivateAlbums show the login fragment instead.
        a.addFragment(PrivateAlbums.Companion.newInstance(), "album");
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(a, LoginFragment.class));
    }

    // ------------------------------------------------------------------ set-up and reading

    /** Signs in and starts the dashboard; albums() then taps its albums icon. */
    private void dashboard(String email, String password) {
        // Signs in through TestBackend before the activity is built; setup() then runs create
        // through resume.
        TestBackend.signIn(email, password);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        a = dashboard.get();
    }

    private AlbumsFragment albums(String email, String password) {
        dashboard(email, password);
        a.findViewById(R.id.ivDashAlbums).performClick();
        // Both the fragment and its view are awaited, because the click commits the fragment
        // transaction asynchronously.
        await(() -> shown(a, AlbumsFragment.class) != null && shown(a, AlbumsFragment.class).getView() != null);
        AlbumsFragment f = shown(a, AlbumsFragment.class);
        // Every albums screen is expected to have exactly two tabs.
        assertEquals(2, ((TabLayout) f.requireView().findViewById(R.id.tab_layout)).getTabCount());
        return f;
    }

    /** Albums icon, My Albums tab, then the album's tile. */
    private AlbumDetailFragment openMine(String email, String password, String name) {
        AlbumsFragment f = albums(email, password);
        ((TabLayout) f.requireView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = f.requireView().findViewById(R.id.rvAlbums);
        // The adapter swaps to MyAlbumAdapter after the tab change, and the named tile must be
        // laid out before it can be clicked.
        await(() -> list.getAdapter() instanceof MyAlbumAdapter && withText(laidOut(list), name) != null);
        cell(list, indexOf(list, name)).performClick();
        await(() -> shown(a, AlbumDetailFragment.class) != null && shown(a, AlbumDetailFragment.class).getView() != null);
        return shown(a, AlbumDetailFragment.class);
    }

    private void uploadPhoto(RecyclerView grid, File file) {
        cell(grid, 0).performClick();
        tap(ShadowDialog.getLatestDialog(), "Upload Photo");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The photo picker must be a GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The reply carries the file's media store Uri, as a gallery would.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(app, file)));
    }

    /** Upload Video, answered as the phone's gallery answers a pick: with the file's media store Uri. */
    private void pickVideo(RecyclerView grid, File file) {
        cell(grid, 0).performClick();
        tap(ShadowDialog.getLatestDialog(), "Upload Video");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(app, file)));
    }

    /** The app's own splash video, copied out. */
    private File video() throws Exception {
        // The clip is copied into a fresh temp directory, so Files.copy never meets an existing
        // target.
        File f = new File(Files.createTempDirectory("video").toFile(), "clip.mp4");
        try (InputStream in = app.getResources().openRawResource(R.raw.splash)) {
            Files.copy(in, f.toPath());
        }
        return f;
    }

    /**
     * Seeds an active public album with a new id and a string user_id; each colour becomes one
     * photo asset that uses the same image as both file and thumbnail. For example, album(3,
     * "Beach", "#112233", "#445566") adds two assets.
     */
    private JsonObject album(int owner, String name, String... colours) {
        synchronized (backend.store()) {
            Store s = backend.store();
            JsonObject album = Store.obj("id", s.newId(), "name", name, "status", "active", "type", "public",
                    "user_id", String.valueOf(owner), "created_at", Store.date(s.now()), "updated_at", Store.date(s.now()));
            s.albums.add(album);
            for (String c : colours) {
                String p = s.colourImage(c);
                s.addAsset(album, "photo", p, p);
            }
            return album;
        }
    }

    private List<String> albumsOf(int owner) {
        List<String> names = new ArrayList<>();
        synchronized (backend.store()) {
            // user_id is stored as a string, so the owner is compared as String.valueOf(owner).
            for (JsonObject x : backend.store().albums) if (Store.str(x, "user_id").equals(String.valueOf(owner))) names.add(Store.str(x, "name"));
        }
        return names;
    }

    private List<JsonObject> assets(int album) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (backend.store()) {
            // album_id is read numerically through Store.num and matched against the album's id.
            for (JsonObject x : backend.store().assets) if (Store.num(x, "album_id") == album) list.add(x);
        }
        return list;
    }

    private void relate(String type, int from, int to) {
        synchronized (backend.store()) {
            backend.store().relate(type, from, to);
        }
    }

    private static byte[] served(String path) throws Exception {
        // Fetches from the image base URL plus the path, the same address the app loads.
        try (InputStream in = new URL(DConstants.Companion.getImage_path_url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private <T extends Activity> T started(Class<T> type) {
        // Takes the next started intent, asserts its target class, and builds and sets up that
        // activity from it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static View cell(RecyclerView rv, int position) {
        // laidOut forces a layout so the holder exists. A missing row fails with its position, and
        // the inner root view is returned because it is the view that handles clicks.
        RecyclerView.ViewHolder holder = laidOut(rv).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView.findViewById(R.id.root);
    }

    private static int indexOf(RecyclerView rv, String text) {
        // Scans the rows in adapter order and returns the first whose cell contains the text; if
        // no row matches, the test fails.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (withText(cell(rv, i), text) != null) return i;
        throw new AssertionError("no row " + text);
    }
}
