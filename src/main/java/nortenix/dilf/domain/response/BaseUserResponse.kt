/*
 * Wraps UserStringData with a status flag and error and messages strings.
 */
package nortenix.dilf.domain.response

data class BaseUserResponse(
    val data: UserStringData,
    val error: String,
    val messages: String,
    val status: Boolean
)
