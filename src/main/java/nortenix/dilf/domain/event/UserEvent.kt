/*
 * Wraps one User in a data class whose generated equality compares only that user.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.User

data class UserEvent(val user: User)
