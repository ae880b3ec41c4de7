/*
 * Carries one WallData value under the property walls; equality compares only it.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.WallData

data class WallNotifEvent(val walls: WallData)
