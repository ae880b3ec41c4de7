package nortenix.dilf.domain.event

/**
 * Holds a single refresh string with value-based equality and copy.
 */
data class FragRefresh(val refresh: String)
