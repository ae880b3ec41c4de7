/*
 * Immutable payload pairing auth and chat strings with a User model.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.User

data class FacebookData(val auth: String,val chat: String, val user: User)
