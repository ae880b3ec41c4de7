/*
 * Holds the most recent device location in one shared, mutable, nullable slot.
 */
package nortenix.dilf.domain.model

import android.location.Location

object UserLocation {

    var lastLocation: Location? = null

}
