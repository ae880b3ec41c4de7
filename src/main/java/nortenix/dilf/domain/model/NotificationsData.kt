/*
 * Serializable payload giving a notification's type and its associated user id.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

data class NotificationsData(
    val notification_type: String,
    val user_id: Int
) : Serializable
