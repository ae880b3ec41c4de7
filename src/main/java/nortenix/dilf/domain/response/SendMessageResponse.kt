/*
 * Pairs SendMessageData with the same error, messages and status fields as RegisterResponse.
 */
package nortenix.dilf.domain.response

data class SendMessageResponse(
    val `data`: SendMessageData,
    val error: String,
    val messages: String,
    val status: Boolean
)
