/*
 * Immutable holder of an online_status string with token, auth and encr; the status is free text,
 * not an enum.
 */
package nortenix.dilf.domain.request

data class OnlineStatusRequest(
    val token: String,
    val auth: String,
    val online_status: String,
    val encr: String
)
