/*
 * Carries a status flag, error and message text, plus a DataUserDetail payload, and is
 * Serializable.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

data class UserDetailResponse (
    val status : Boolean,
    val error: String,
    val messages: String,
    val data: DataUserDetail
): Serializable
