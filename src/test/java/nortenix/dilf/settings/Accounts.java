package nortenix.dilf.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.home.DashboardActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test set-up shared by the settings and profile tests. */
public final class Accounts {
    private static int count;

    private Accounts() {
    }

    /** Registers a new user "<name><n>" (password "<name>pass") with the backend, signs in, and answers the id. */
    public static int signUp(String name) {
        String username = name + (++count);
        String token = TestBackend.post("device/register", "{\"language\":\"en\",\"type\":\"android\",\"app_version\":\"1.0.2\"}")
                .get("token").getAsString();
        JsonObject user = TestBackend.post("user/register", "{\"token\":\"" + token + "\",\"username\":\"" + username
                + "\",\"email\":\"" + username + "@dilf.test\",\"password\":\"" + name + "pass\",\"birth_year\":\"1970\",\"country\":\"France\"}")
                .getAsJsonObject("user");
        TestBackend.signIn(username + "@dilf.test", name + "pass");
        return user.get("id").getAsInt();
    }

    /** A copy of the user as the backend holds it now. */
    public static JsonObject user(int id) {
        synchronized (TestBackend.start().store()) {
            return TestBackend.start().store().users.get(id).deepCopy();
        }
    }

    public static DashboardActivity dashboard() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The newest fragment of that class on the dashboard. */
    public static <T extends Fragment> T shown(DashboardActivity a, Class<T> type) {
        a.getSupportFragmentManager().executePendingTransactions();
        return type.cast(a.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** Clicks the view and lets the main looper run (ButterKnife's debouncing wants that between taps). */
    public static void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first view under root whose text is text (leading and trailing spaces aside), or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.trim().equals(((TextView) root).getText().toString().trim())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
