/*
 * Immutable holder of an id with token, auth and encr; the data class supplies equality and copy.
 */
package nortenix.dilf.domain.request

data class JoinRequest(
    val token: String,
    val auth: String,
    val id: String,
    val encr: String
)
