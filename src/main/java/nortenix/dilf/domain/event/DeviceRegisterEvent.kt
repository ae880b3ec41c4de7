package nortenix.dilf.domain.event

/**
 * Wraps one token string in a data class with generated toString and copy.
 */
data class DeviceRegisterEvent(val token: String)
