package nortenix.dilf.domain.response

/**
 * Wrapper whose data is MessageData; same four fields as the other responses.
 */
data class MessageResponse(
    val data: MessageData,
    val error: String,
    val messages: String,
    val status: Boolean
)
