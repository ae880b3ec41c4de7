package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.DisableAccountResponse

/**
 * Wraps a DisableAccountResponse so it can be passed around as a single typed value.
 */
data class DisableEvent(val disableAccountResponse: DisableAccountResponse)
