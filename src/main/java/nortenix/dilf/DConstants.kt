package nortenix.dilf

import com.google.android.gms.location.LocationRequest

class DConstants {
    companion object {
        val isInDevelopment = false

        /** The backend's address: the system property "backend.url" points it at another server. */
        val image_path_url: String = System.getProperty("backend.url", "https://api.backend.example/")
        /** The IP-geolocation lookup: the system property "iplookup.url" points it at another address. */
        val ip_lookup_url: String = System.getProperty("iplookup.url", "http://ip-api.com/json")
        const val locationDefaultLatitude = 37.749562
        const val locationDefaultLongitude = -122.436587
        const val locationPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        const val locationMinimumDistance = 15
        const val locationIntervalNormal: Long = 5 * 60 * 1000
        const val locationFastestInterval: Long = 2 * 60 * 1000
        /**
         * Read as milliseconds by DilfApi: 45 * 1000 = 45 seconds for each connect, read and write
         * timeout.
         */
        const val timeoutInterval = 45*1000
    }

}
