package nortenix.dilf;

import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;
import server.Backend;

/**
 * The replacement backend, started in-process once per test JVM; the app's backend setting
 * (the system property "backend.url", read by DConstants.image_path_url) points at it.
 */
public final class TestBackend {
    private static Backend backend;

    private TestBackend() {
    }

    /** Starts the backend (once) before the app's classes read the setting. */
    public static synchronized Backend start() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("backend.url", backend.url());
        }
        return backend;
    }

    /** Runs the main looper until done holds, as the app's background calls come back. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
