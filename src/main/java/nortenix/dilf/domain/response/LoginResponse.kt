/*
 * Wraps DataObjectForLogin but declares status first, so positional construction order differs
 * from the sibling responses.
 */
package nortenix.dilf.domain.response

data class LoginResponse(val status: Boolean, val error: String,
                         val messages: String, val data: DataObjectForLogin)
