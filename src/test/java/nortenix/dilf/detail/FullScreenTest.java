package nortenix.dilf.detail;

import static nortenix.dilf.TestBackend.signUp;
import static nortenix.dilf.TestBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.model.Photo;
import nortenix.dilf.ui.home.detail.FullScreenPagerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.Store;

/** The full-screen photo pager (nothing in the app starts it but a left-behind adapter: started here from a plain screen). */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
    private final Store store = TestBackend.start().store();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** A new photo in the user's Private Album (test set-up). */
    private JsonObject albumPhoto(int user, String colour) {
        synchronized (store) {
            JsonObject album = store.albums.stream().filter(a -> Store.num(a, "user_id") == user).findFirst().get();
            String path = store.colourImage(colour);
            return store.addAsset(album, "photo", path, path);
        }
    }

    private <T extends Activity> T next(Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pagerPagesThroughTheAlbumsPhotos() {
        int me = signUp("dpager");
        ArrayList<Photo> photos = new ArrayList<>();
        for (String c : new String[]{"#111111", "#222222", "#333333"}) photos.add(new Gson().fromJson(albumPhoto(me, c), Photo.class));
        FullScreenPagerActivity.start(host, photos, true);
        FullScreenPagerActivity p = next(FullScreenPagerActivity.class);
        assertEquals(3, ((ViewPager) p.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(3, ((TabLayout) p.findViewById(R.id.tab_layout)).getTabCount());
        tap(p.findViewById(R.id.rlFullClose));
        assertTrue(p.isFinishing());
    }
}
