/*
 * Payload holding a User, a pro_alert flag and a String status, unlike the Boolean status used by
 * the response wrappers.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.User

data class MatchData(val status: String, val pro_alert: Boolean, val user: User)
