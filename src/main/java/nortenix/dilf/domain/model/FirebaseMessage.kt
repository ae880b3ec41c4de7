/*
 * Immutable message record whose ids and date are strings, except the Int sender_id.
 */
package nortenix.dilf.domain.model

data class FirebaseMessage(
    val message: String,
    val receiver_id: String,
    val room_id: String,
    val sender_id: Int,
    val sent_date: String,
    val status: String,
    val type: String
)
