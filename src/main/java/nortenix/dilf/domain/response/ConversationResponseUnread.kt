package nortenix.dilf.domain.response

// All data unread count
data class ConversationResponseUnread(
        val data: DataUnread,
        val error: String,
        val messages: String,
        val status: Boolean
)
