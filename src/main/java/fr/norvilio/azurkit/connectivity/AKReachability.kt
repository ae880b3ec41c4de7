package fr.norvilio.azurkit.connectivity

import android.content.Context
import android.net.ConnectivityManager

/**
 * Reachability is used to know if device is connected to a network or not
 */
class AKReachability {

    companion object {

        /**
         * Indicates if the phone is connected to the Internet
         * For Android, you need to add "ACCESS_NETWORK_STATE" permission to the manifest
         *
         * @return Access to the Internet or not
         */
        fun isNetworkConnected(context: Context): Boolean {
            // Needs the ACCESS_NETWORK_STATE permission. The !! throws if the service is missing.
            // A true result means a connected network, not a proven route to any server.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

            return (connectivityManager!!.activeNetworkInfo != null) && connectivityManager.activeNetworkInfo!!.isConnected
        }
    }
}
