/*
 * Java-serializable envelope pairing DataObjectForCruise with status, error and messages fields.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

data class CruiseUsersResponse(
    val status: Boolean,
    val error: String,
    val messages: String,
    val data: DataObjectForCruise
): Serializable
