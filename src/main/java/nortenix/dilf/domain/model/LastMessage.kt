/*
 * Holds a title with its sender_id and sent_date, both stored as Int.
 */
package nortenix.dilf.domain.model

data class LastMessage(
    val sender_id: Int,
    val sent_date: Int,
    val title: String
)
