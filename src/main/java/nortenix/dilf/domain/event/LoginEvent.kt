/*
 * Bundles one user with two strings, auth and chat, as read-only properties.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.User

data class LoginEvent(val user: User, val auth: String, val chat: String)
