/*
 * Carries a list of User values; equality compares the two lists element by element.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.User

data class UsersEvent(val users: List<User>)
