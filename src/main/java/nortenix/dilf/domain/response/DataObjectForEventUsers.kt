/*
 * Pairs a next_token string with a list of EventUser entries, Java-serializable.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

import nortenix.dilf.domain.model.EventUser

data class DataObjectForEventUsers(val next_token: String, val users: List<EventUser>):Serializable
