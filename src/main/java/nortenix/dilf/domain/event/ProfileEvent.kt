/*
 * Carries one DataObjectForUsers, while ProfileEventApi pairs the same type with an apiName.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.DataObjectForUsers

data class ProfileEvent(val data: DataObjectForUsers)
