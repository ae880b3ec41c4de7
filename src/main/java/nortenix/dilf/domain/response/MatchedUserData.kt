/*
 * Pairs a list of User entries with a next_token string.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.User

data class MatchedUserData(
    val next_token: String,
    val users: List<User>
)
