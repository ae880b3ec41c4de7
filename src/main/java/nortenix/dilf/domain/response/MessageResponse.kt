package nortenix.dilf.domain.response

/**
 * Wrapper whose data is Data3; same four fields as the other responses.
 */
data class MessageResponse(
    val data: Data3,
    val error: String,
    val messages: String,
    val status: Boolean
)
