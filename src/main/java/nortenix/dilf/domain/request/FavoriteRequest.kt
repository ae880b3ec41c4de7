/*
 * Immutable holder pairing a user_id and an operation string with token, auth and encr.
 */
package nortenix.dilf.domain.request

data class FavoriteRequest(
    val token: String,
    val auth: String,
    val user_id: String,
    val operation: String,
    val encr: String
)
