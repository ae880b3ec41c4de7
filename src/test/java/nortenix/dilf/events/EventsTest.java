/*
 * Tests the events section reached from DashboardActivity's events icon: the featured and normal
 * lists, an event's details, the paged attendee list, join and leave, guest and error handling,
 * and the outgoing navigation and ticket links. Each test signs in as the seeded user marc, and
 * events() and open() walk the UI to the list or a detail card. The backend's join records, read
 * through joined(), are the expected values for counts and attendees. The h1200dp qualifier gives
 * a tall screen, so the recycler views can attach all the rows that rows() counts.
 */
package nortenix.dilf.events;

import static nortenix.dilf.TestBackend.shown;
import static nortenix.dilf.TestBackend.withText;
import static nortenix.dilf.TestBackend.listeners;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.ui.home.detail.UserDetailActivity;
import nortenix.dilf.ui.home.event.EventDetailFragment;
import nortenix.dilf.ui.home.event.EventsFragment;
import nortenix.dilf.ui.home.login.LoginFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import server.Backend;
import server.Store;

/** Events from the dashboard's events icon: the list, the details, attendees, join and leave. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EventsTest {
    private final Backend backend = TestBackend.start();
    /**
     * Set by dashboard(); the guest test uses it to remove and restore the auth value.
     */
    private SharedPreferences prefs;

    private DashboardActivity dashboard() {
        prefs = TestBackend.signIn("marc@dilf.test", "marc1234");
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Counts only child views that are attached, not adapter items, so results depend on what has
     * been laid out.
     */
    private static List<View> rows(Fragment f, int list) {
        RecyclerView rv = f.requireView().findViewById(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    private static List<String> texts(Fragment f, int list, int text) {
        return TestBackend.texts(f.requireView().findViewById(list), text);
    }

    private static String text(Fragment f, int id) {
        return TestBackend.text(f.requireView().findViewById(id));
    }

    /** Taps the events icon and waits for both lists. */
    private static EventsFragment events(DashboardActivity a) {
        a.findViewById(R.id.ivDashEvents).performClick();
        EventsFragment f = shown(a, EventsFragment.class);
        // The seeded data has one featured event and two normal ones; waiting for both lists keeps
        // the next step from reading a half-filled screen.
        TestBackend.await(() -> rows(f, R.id.recyclerViewFeatured).size() == 1 && rows(f, R.id.recyclerViewList).size() == 2);
        return f;
    }

    /** Opens the event's card from the list. */
    private static EventDetailFragment open(DashboardActivity a, String title) {
        EventsFragment f = events(a);
        // Every card with a matching title in either list is clicked, and the detail screen must
        // then show that title.
        for (int list : new int[]{R.id.recyclerViewFeatured, R.id.recyclerViewList}) {
            for (View card : rows(f, list)) {
                if (((TextView) card.findViewById(R.id.fragment_search_txtEventTitle)).getText().toString().equals(title)) {
                    card.performClick();
                }
            }
        }
        EventDetailFragment d = shown(a, EventDetailFragment.class);
        assertEquals(title, text(d, R.id.tvTitle));
        return d;
    }

    /** The usernames of who joined the event, newest first. */
    private List<String> joined(int event) {
        Store s = backend.store();
        synchronized (s) {
            List<String> names = s.joins.stream().filter(j -> Store.num(j, "event_id") == event)
                    .map(j -> Store.str(s.users.get(Store.num(j, "user_id")), "username")).collect(Collectors.toList());
            // The store's order is reversed to match the attendee list, which is shown newest
            // first.
            java.util.Collections.reverse(names);
            return names;
        }
    }

    private static List<String> attendees(Fragment d) {
        return texts(d, R.id.recyclerViewEventUsers, R.id.eventUserItemUserName);
    }

    @Test
    public void eventsIconFillsTheFeaturedRowAndTheListAgainAfterBackAndACardOpensItsDetails() {
        DashboardActivity a = dashboard();
        events(a);
        // Going back and opening the events again must fill both lists a second time.
        a.onBackPressed();
        EventsFragment f = events(a);
        assertEquals(List.of("Summer Daddy Weekend"), texts(f, R.id.recyclerViewFeatured, R.id.fragment_search_txtEventTitle));
        assertEquals(List.of("Three days of parties"), texts(f, R.id.recyclerViewFeatured, R.id.fragment_search_txtEventDetail));
        // normal events nearest first from marc
        assertEquals(List.of("Paris Meet-up", "Berlin Leather Night"), texts(f, R.id.recyclerViewList, R.id.fragment_search_txtEventTitle));
        // a featured card shows its header in the featured frame, a normal one in the plain one
        ImageView header = rows(f, R.id.recyclerViewFeatured).get(0).findViewById(R.id.image_view169);
        TestBackend.await(() -> header.getDrawable() != null);
        assertEquals(View.GONE, rows(f, R.id.recyclerViewFeatured).get(0).findViewById(R.id.image_view).getVisibility());
        assertEquals(View.VISIBLE, rows(f, R.id.recyclerViewList).get(0).findViewById(R.id.image_view).getVisibility());
        assertEquals(View.GONE, rows(f, R.id.recyclerViewList).get(0).findViewById(R.id.image_view169).getVisibility());
        rows(f, R.id.recyclerViewList).get(0).performClick();
        assertEquals("Paris Meet-up", text(shown(a, EventDetailFragment.class), R.id.tvTitle));
    }

    @Test
    public void leavingTheEventScreensReleasesTheirBusListeners() {
        DashboardActivity a = dashboard();
        // Listeners are counted only after the dashboard has registered its own, so the difference
        // reflects just the event screens.
        TestBackend.await(a::getInitiateapi);   // the dashboard's own listeners are in
        int before = listeners();
        open(a, "Paris Meet-up");
        a.onBackPressed();
        // TestBackend.top is called after each back press, before the next step; the count must
        // match after both screens are gone.
        TestBackend.top(a);
        a.onBackPressed();
        TestBackend.top(a);
        assertEquals(before, listeners());
    }

    @Test
    public void detailsShowTheEvent() {
        EventDetailFragment d = open(dashboard(), "Summer Daddy Weekend");
        assertEquals("Our biggest weekend of the year, with parties, brunches and a boat trip.", text(d, R.id.tvDetail).trim());
        assertEquals("Three days of parties", text(d, R.id.tvEventLocation));
        assertEquals("2027-06-18 08:00 PM - 2027-06-20 11:00 PM", text(d, R.id.tvEventDate));
        assertEquals("Heaven, Villiers Street, WC2N 6NG, England", text(d, R.id.tvVenueDetail));
        // The RSVP count is the number of join records the backend holds for event 1.
        assertEquals("RSVPs (" + joined(1).size() + ")", text(d, R.id.rvsp));
        // A white icon is what the screen shows for an event marc has not joined.
        assertEquals(ContextCompat.getColor(d.requireContext(), R.color.white), ((TextView) d.requireView().findViewById(R.id.tvEventIcon)).getCurrentTextColor());
        ImageView header = d.requireView().findViewById(R.id.ivEventImage);
        TestBackend.await(() -> header.getDrawable() != null);
    }

    @Test
    public void attendeesPageAndATapOpensTheProfile() {
        List<String> joined = joined(1);
        assertTrue(joined.size() >= 2);
        DashboardActivity a = dashboard();
        // With a page size of 1, every attendee beyond the first needs another page request, so
        // the full list proves that paging works; the size is put back to 20 even if the wait
        // fails.
        backend.store().pageSize = 1;
        try {
            EventDetailFragment d = open(a, "Summer Daddy Weekend");
            // the list's threshold (20 rows) asks for the next page as soon as a page is laid out
            TestBackend.await(() -> attendees(d).equals(joined));
        } finally {
            backend.store().pageSize = 20;
        }
        // The first attendee row opens that user's profile, and the newest joiner is at the top.
        rows(shown(a, EventDetailFragment.class), R.id.recyclerViewEventUsers).get(0).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(joined.get(0), ((User) started.getSerializableExtra(UserDetailActivity.INTENT_USER)).getUsername());
    }

    @Test
    public void joinAndLeaveChangeTheBackendTheCountAndTheAttendees() {
        EventDetailFragment d = open(dashboard(), "Paris Meet-up");
        int before = joined(2).size();
        TestBackend.await(() -> attendees(d).size() == before);
        // The first tap joins and the second leaves; each must change the backend, the RSVP count
        // and the attendee list, with marc listed first after joining.
        d.requireView().findViewById(R.id.ivEventIcon).performClick();
        TestBackend.await(() -> text(d, R.id.rvsp).equals("RSVPs (" + (before + 1) + ")"));
        assertEquals("marc", joined(2).get(0));
        TestBackend.await(() -> attendees(d).get(0).equals("marc"));
        d.requireView().findViewById(R.id.ivEventIcon).performClick();
        TestBackend.await(() -> text(d, R.id.rvsp).equals("RSVPs (" + before + ")"));
        assertFalse(joined(2).contains("marc"));
        TestBackend.await(() -> !attendees(d).contains("marc"));
    }

    @Test
    public void aGuestGetsTheLoginDialogAndARefusalShowsTheBackendsMessage() {
        DashboardActivity a = dashboard();
        EventDetailFragment d = open(a, "Berlin Leather Night");
        String auth = prefs.getString("auth", null);
        // Without auth the join button opens the login screen instead of calling the backend.
        prefs.edit().remove("auth").commit();
        d.requireView().findViewById(R.id.tvEventIcon).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()));
        prefs.edit().putString("auth", auth).commit();
        // Joining event 3 directly through the backend makes the screen's own join attempt fail
        // with the backend's message; the finally block leaves the event again.
        String join = "{\"token\":\"" + prefs.getString("token", null) + "\",\"auth\":\"" + auth + "\",\"id\":\"3\"}";
        TestBackend.post("event/v1/join", join);
        try {
            d.requireView().findViewById(R.id.tvEventIcon).performClick();
            // each open screen shows it in a snackbar; each replaces the one before it as time passes
            TestBackend.await(() -> {
                // Idling the looper inside the poll moves time forward, so queued snackbars
                // replace one another until the message shows.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return withText(a.findViewById(android.R.id.content), "You already joined this event") != null;
            });
            // the refused join leaves the screen unjoined
            assertEquals(ContextCompat.getColor(d.requireContext(), R.color.white), ((TextView) d.requireView().findViewById(R.id.tvEventIcon)).getCurrentTextColor());
        } finally {
            TestBackend.post("event/v1/leave", join);
        }
    }

    @Test
    public void aFailedLoadShowsTheBackendsMessage() {
        DashboardActivity a = dashboard();
        TestBackend.await(a::getInitiateapi);
        // The click that loads the events runs inside TestBackend.showsUnavailable, which checks
        // the dashboard for the backend's failure message.
        TestBackend.showsUnavailable(() -> {
            a.findViewById(R.id.ivDashEvents).performClick();
            return a;
        });
    }

    @Test
    public void theAddressStartsNavigationAndBuyTicketOpensTheTicketLink() {
        DashboardActivity a = dashboard();
        EventDetailFragment d = open(a, "Summer Daddy Weekend");
        d.requireView().findViewById(R.id.addressDirection).performClick();
        Intent go = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, go.getAction());
        // The address opens turn-by-turn navigation to the event's coordinates in driving mode,
        // aimed at the maps app's package.
        assertEquals("google.navigation:q=51.5081,-0.1229&mode=d", go.getDataString());
        assertEquals("com.google.android.apps.maps", go.getPackage());
        d.requireView().findViewById(R.id.tvBuyTicket).performClick();
        // Buy ticket opens the event's ticket link as given.
        assertEquals("https://tickets.example.org/summer-daddy-weekend", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
