package nortenix.dilf.lists;

import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.lists.PokesAndViewsTest.dashboard;
import static nortenix.dilf.lists.PokesAndViewsTest.names;
import static nortenix.dilf.lists.PokesAndViewsTest.tapFirst;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.wall.GorupDetailFragment;
import nortenix.dilf.ui.home.wall.GroupFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The groups (GroupFragment) from the header's groups icon, a group's members (GorupDetailFragment). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private final server.Backend backend = TestBackend.start();

    @Test
    public void groupsIconListsTheGroupsAndAGroupListsItsMembers() throws Exception {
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
        assertEquals(names(daddies, R.id.rvReceivedAlbums).get(0), tapFirst(a, daddies, R.id.rvReceivedAlbums));

        // once left, the members screen stops listening to the bus
        int open = TestBackend.listeners();
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals(open - 3, TestBackend.listeners());
    }
}
