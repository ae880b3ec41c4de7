/*
 * Pairs event and user ids with the embedded User, serializable alongside Event.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

data class EventUser
(
    val created_at: String,
    val event_id: Int,
    val id: Int,
    val updated_at: String,
    val user: User,
    val user_id: Int
) : Serializable
