package nortenix.dilf.domain.event

/**
 * Carries one message string; the property cannot be reassigned after construction.
 */
data class ForgotPaswordEvent(val message: String)
