package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.FacebookData

/**
 * Wraps one FacebookData value as a read-only data class.
 */
data class FacebookEvent(val data: FacebookData)
