/*
 * Callback that hands the tapped Notifications item to its handler.
 */
package nortenix.dilf.listener

import nortenix.dilf.domain.model.Notifications

interface NotificationClickListener {
  fun onNotificationClicked(notification: Notifications)
}
