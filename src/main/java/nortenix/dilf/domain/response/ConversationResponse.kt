/*
 * Wraps the Data payload of conversations with a status flag and error and messages text.
 */
package nortenix.dilf.domain.response

data class ConversationResponse(
    val data: Data,
    val error: String,
    val messages: String,
    val status: Boolean
)
