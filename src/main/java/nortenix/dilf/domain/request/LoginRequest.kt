/*
 * Immutable holder of email and password credentials plus token and encr strings, none nullable.
 */
package nortenix.dilf.domain.request

data class LoginRequest(
    val email: String,
    val password: String,
    val token: String,
    val encr: String
)
