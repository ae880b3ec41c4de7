/*
 * Holds one notification with its typed payload and sender; being Serializable, instances can be
 * written out whole.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

data class Notifications(
    val id: Int,
    val user_id: Int,
    val c_user_id: Int,
    val message: String,
    val data: NotificationsData,
    val created_at: String,
    val updated_at: String,
    val sender_user: Sender_user

) : Serializable
