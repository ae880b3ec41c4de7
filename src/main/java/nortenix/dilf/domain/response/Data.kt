/*
 * Holds a list of Conversation items, a next_token string and a total_unread_count integer.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Conversation

data class Data(
        val conversations: List<Conversation>,
        val next_token: String,
        val total_unread_count: Int
)
