/*
 * Immutable record of one user setting, linked to its owner by user_id.
 */
package nortenix.dilf.domain.model

data class Setting(
    val created_at: String,
    val id: Int,
    val status: String,
    val type: String,
    val updated_at: String,
    val user_id: Int
)
