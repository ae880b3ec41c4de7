/*
 * Immutable value holder for a current and new password, plus token, auth and encr strings.
 */
package nortenix.dilf.domain.request

data class ChangePasswordRequest(
    val token: String,
    val auth: String,
    val password: String,
    val password_new: String,
    val encr: String
)
