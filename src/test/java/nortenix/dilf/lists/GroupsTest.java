package nortenix.dilf.lists;

import static nortenix.dilf.lists.PokesAndViewsTest.dashboard;
import static nortenix.dilf.lists.PokesAndViewsTest.names;
import static nortenix.dilf.lists.PokesAndViewsTest.shown;
import static nortenix.dilf.lists.PokesAndViewsTest.tapFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import java.util.List;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.wall.GorupDetailFragment;
import nortenix.dilf.ui.home.wall.GroupFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.Store;

/** The groups (GroupFragment) from the header's groups icon, a group's members (GorupDetailFragment). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private final server.Backend backend = TestBackend.start();

    @Test
    public void groupsIconListsTheGroupsAndAGroupListsItsMembers() {
        DashboardActivity a = dashboard();
        a.findViewById(R.id.ivDashGroups).performClick();
        GroupFragment groups = shown(a, GroupFragment.class);
        // the seed's groups daddy, bears, leather men, cigarmen, hairy under the adapter's display names
        TestBackend.await(() -> names(groups, R.id.fragmentProfile_rvUserList)
                .equals(List.of("DADDIES", "Bears", "Leather men", "Cigar Men", "Hairy")));
        ((RecyclerView) groups.requireView().findViewById(R.id.fragmentProfile_rvUserList)).getChildAt(0).performClick();
        GorupDetailFragment daddies = shown(a, GorupDetailFragment.class);
        assertEquals("DADDIES", ((TextView) daddies.requireView().findViewById(R.id.groupName)).getText().toString());
        // the other users whose "iam" holds daddy: the seed's pierre and sam, and those other tests added
        TestBackend.await(() -> names(daddies, R.id.rvReceivedAlbums).containsAll(List.of("pierre", "sam")));
        synchronized (backend.store()) {
            for (String name : names(daddies, R.id.rvReceivedAlbums)) {
                JsonObject u = backend.store().users.values().stream().filter(x -> Store.str(x, "username").equals(name)).findFirst().get();
                assertTrue(name, u.get("iam").toString().contains("\"daddy\""));
            }
        }
        assertEquals(names(daddies, R.id.rvReceivedAlbums).get(0), tapFirst(a, daddies, R.id.rvReceivedAlbums));
    }
}
