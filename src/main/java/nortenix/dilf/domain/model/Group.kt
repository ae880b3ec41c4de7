/*
 * Data class pairing a name with last_users; equality compares both fields.
 */
package nortenix.dilf.domain.model

data class Group(
    val last_users: List<User>,
    val name: String
)
