/*
 * Robolectric tests of AKHTTPConnection's string requests: a POST to the in-process backend must
 * answer a body with a token, a second request must not start more Volley network dispatchers, and
 * with no active network the error must be the app's no-internet string. send routes both
 * callbacks into one AtomicReference, prefixing errors with "error: ", so each test checks a
 * single value.
 */
package fr.norvilio.azurkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.android.volley.NetworkDispatcher;
import fr.norvilio.azurkit.connectivity.AKHTTPConnection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import nortenix.dilf.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AKHTTPConnectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null until a callback answers, which is what the first test waits for.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();

    private void send(AKHTTPConnection.HttpMethod method, String url, HashMap<String, String> body) {
        // The callbacks are Kotlin functions returning Unit, so the Java lambdas must return
        // Unit.INSTANCE.
        AKHTTPConnection.Companion.sendRequestForString(context, method, url, null, null, body, null, 5000, false,
                data -> { answer.set(data); return Unit.INSTANCE; },
                message -> { answer.set("error: " + message); return Unit.INSTANCE; });
    }

    @Test
    public void answersTheBackendsBody() {
        HashMap<String, String> body = new HashMap<>();
        body.put("language", "en");
        body.put("type", "android");
        body.put("app_version", "1.0.2");
        // start launches the backend if needed and points the app's backend setting at it.
        send(AKHTTPConnection.HttpMethod.POST, TestBackend.start().url() + "device/register", body);
        // await runs the main looper until a callback has set the answer, failing after 30
        // seconds.
        TestBackend.await(() -> answer.get() != null);
        // The reply itself is the failure message, so a wrong body shows up in the report.
        assertTrue(answer.get(), answer.get().contains("\"token\""));
    }

    @Test
    public void callsShareOneQueue() {
        String url = TestBackend.start().url() + "device/register";
        send(AKHTTPConnection.HttpMethod.POST, url, new HashMap<>());
        // If each call built its own request queue, the second send would add dispatcher threads
        // and the count would grow.
        long dispatchers = dispatchers();
        send(AKHTTPConnection.HttpMethod.POST, url, new HashMap<>());
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // Counts live Volley dispatcher threads across the whole JVM, not only those of this test.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void offlineAnswersErrorInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes connectivity report offline before any connection is tried.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // No await follows, so the error callback must have run by the time send returns.
        send(AKHTTPConnection.HttpMethod.GET, "http://127.0.0.1:1/", null);
        assertEquals("error: " + context.getString(R.string.error_internet), answer.get());
    }
}
