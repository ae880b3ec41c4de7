package nortenix.dilf.domain.response

data class DataUnread(val total_unread_count: Int)
