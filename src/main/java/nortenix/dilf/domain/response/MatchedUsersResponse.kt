/*
 * Wraps MatchedUserData with the same error, messages and status fields.
 */
package nortenix.dilf.domain.response

data class MatchedUsersResponse(
    val data: MatchedUserData,
    val error: String,
    val messages: String,
    val status: Boolean
)
