package nortenix.dilf.eventbus

import android.os.Handler
import android.os.Looper
import com.squareup.otto.Bus

/**
 * The app's one Otto bus. Events posted from any thread (e.g. the push service's worker) are
 * delivered to subscribers on the main thread.
 */
object BusStation {
    private val mainThreadBus = MainThreadBus()

    @JvmStatic
    fun getMainThreadBus(): Bus = mainThreadBus

    private class MainThreadBus : Bus() {
        private val handler = Handler(Looper.getMainLooper())

        override fun post(event: Any) {
            if (Looper.myLooper() == Looper.getMainLooper()) super.post(event)
            else handler.post { super.post(event) }
        }
    }
}
