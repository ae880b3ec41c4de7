package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.DataObjectForEventUsers

/**
 * Holds one DataObjectForEventUsers value under the property name data.
 */
data class EventUsersEvent(val data: DataObjectForEventUsers)
