/*
 * Immutable holder of a user_id with token, auth and encr; no defaults, so every field must be
 * supplied.
 */
package nortenix.dilf.domain.request

data class MatchRequest(
    val token: String,
    val auth: String,
    val user_id: String,
    val encr: String
)
