/*
 * Groups five independent User lists, one per field, into a single Java-serializable response
 * object.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

import nortenix.dilf.domain.model.User

data class DataObjectForCruise(
    val userspoked:List<User>,
    val usersviwed: List<User>,
    val mostviwed: List<User>,
    val mostpoked: List<User>,
    val usersnew: List<User>
) : Serializable
