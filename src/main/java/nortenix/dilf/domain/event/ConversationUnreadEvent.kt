package nortenix.dilf.domain.event

/**
 * Holds only an unread total as an Int, with value-based equality.
 */
data class ConversationUnreadEvent(val total_unread_count: Int)
