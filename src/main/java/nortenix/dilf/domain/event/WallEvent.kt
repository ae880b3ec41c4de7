/*
 * Carries one DataObjectForUsers value as its sole, read-only property.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.DataObjectForUsers

data class WallEvent(val data:DataObjectForUsers)
