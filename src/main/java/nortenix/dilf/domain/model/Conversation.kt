/*
 * Carries one conversation's message, participant ids, room, status, type, unread count and user,
 * and is java.io-serializable.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

data class Conversation(
    val message: String,
    val user_ids: ArrayList<Int>,
    val room_id: String,
    val status: String,
    val type: String,
    val sent_date: Int,
    val unread_count: Int,
    val user: User
) : Serializable
