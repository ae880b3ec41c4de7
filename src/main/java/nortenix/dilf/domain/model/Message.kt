/*
 * Message record with Int sender_id and receiver_id, a String conversation_id and a Long
 * sent_date.
 */
package nortenix.dilf.domain.model

data class Message(
    val conversation_id: String,
    val normal_url: String,
    val receiver_id: Int,
    val sender_id: Int,
    val sent_date: Long,
    val status: String,
    val thumb_url: String,
    val type: String,
    val message: String
)
