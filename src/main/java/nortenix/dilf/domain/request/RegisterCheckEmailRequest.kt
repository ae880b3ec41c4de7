/*
 * Holds email and password with two other non-null Strings; equality compares all fields.
 */
package nortenix.dilf.domain.request

data class RegisterCheckEmailRequest(val email: String,val password: String,val token: String,val encr: String)
