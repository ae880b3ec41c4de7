/*
 * Groups auth and chat strings, a message and a User into one value.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.User

data class RegisterData(
    val auth: String,
    val chat: String,
    val message: String,
    val user: User
)
