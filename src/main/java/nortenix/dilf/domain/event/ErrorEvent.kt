package nortenix.dilf.domain.event

/**
 * Carries one error message string as a read-only data value.
 */
data class ErrorEvent(val errorMessage: String)
