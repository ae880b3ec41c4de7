package nortenix.dilf.dashboard;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.home.DashboardActivity;
import org.robolectric.Robolectric;
import server.Store;

/** Test set-up shared by the dashboard and cruise tests. */
final class Dash {
    private static int count;

    private Dash() {
    }

    /** Adds a new user "dash<n>" (password "dashpass") with these extra fields to the backend and answers it. */
    static JsonObject user(Object... fields) {
        String name = "dash" + (++count);
        synchronized (TestBackend.start().store()) {
            JsonObject u = TestBackend.start().store().addUser(Store.obj("username", name, "email", name + "@dilf.test",
                    "birth_year", 1970, "__password", "dashpass"), null);
            for (int i = 0; i < fields.length; i += 2) u.add((String) fields[i], Store.json(fields[i + 1]));
            return u;
        }
    }

    /** A new user, signed in. */
    static JsonObject signUp(Object... fields) {
        JsonObject u = user(fields);
        TestBackend.signIn(Store.str(u, "email"), "dashpass");
        return u;
    }

    /** The user's field as the backend holds it now. */
    static String field(JsonObject user, String key) {
        synchronized (TestBackend.start().store()) {
            return user.has(key) ? user.get(key).getAsString() : null;
        }
    }

    /** Opens the dashboard as the app does after sign-in and waits for the cruise screen's first answer. */
    static DashboardActivity open() {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestBackend.await(a::getInitiateapi);
        return a;
    }

    /** The fragment on top of the dashboard's back stack, or the cruise screen under it. */
    static Fragment top(DashboardActivity a) {
        FragmentManager fm = a.getSupportFragmentManager();
        fm.executePendingTransactions();
        int n = fm.getBackStackEntryCount();
        return fm.findFragmentByTag(n == 0 ? "cruisefragment" : fm.getBackStackEntryAt(n - 1).getName());
    }

    /** The usernames a user grid shows, laid out at the screen's width. */
    static List<String> names(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) names.add(((TextView) rv.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        return names;
    }
}
