/*
 * Carries a list of Notifications, and an empty list is still a valid value.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Notifications

data class SendNotificationEvent(val notifications: List<Notifications>)
