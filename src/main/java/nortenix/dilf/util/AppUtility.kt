package nortenix.dilf.util

object AppUtility {

    /**
     * How long ago [then] was, seen from [now] (both in milliseconds): "just now" under a minute,
     * then "5 min ago", "3 h ago", "1 day ago", "2 days ago". A [then] after [now] reads "just now".
     */
    @JvmStatic
    fun getDifferenceBetweenTwoDates(now: Long, then: Long): String {
        val minutes = (now - then) / 60000
        val hours = minutes / 60
        val days = hours / 24
        return when {
            minutes < 1 -> "just now"
            hours < 1 -> "$minutes min ago"
            days < 1 -> "$hours h ago"
            days == 1L -> "1 day ago"
            else -> "$days days ago"
        }
    }
}
