/*
 * Puts UserBlockData in data, next to error text, messages and a status flag.
 */
package nortenix.dilf.domain.response

data class UserBlockResponse(
    val `data`: UserBlockData,
    val error: String,
    val messages: String,
    val status: Boolean
)
