/*
 * Carries only an error string and status flag, with no data payload.
 */
package nortenix.dilf.domain.response

data class NoNeedForDataResponse(
    val error: String,
    val status: Boolean
)
