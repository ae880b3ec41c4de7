/*
 * Carries a list of Notifications items as a single response object.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Notifications

data class DataNotification (val notifications: List<Notifications>)
