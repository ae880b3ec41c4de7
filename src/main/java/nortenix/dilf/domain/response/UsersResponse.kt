/*
 * Uses the same status, error and messages shape as UserDetailResponse, but carries
 * DataObjectForUsers, and is Serializable.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

data class UsersResponse (
    val status : Boolean,
    val error: String,
    val messages: String,
    val data: DataObjectForUsers
): Serializable
