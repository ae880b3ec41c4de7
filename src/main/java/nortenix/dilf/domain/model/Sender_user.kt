/*
 * Immutable value holding a user's profile and status flags.
 */
package nortenix.dilf.domain.model

/**
 * next_event and next_trip hold Any, so elements are unchecked.
 */
data class Sender_user(
    val id: Int,
    val first_name: String,
    val last_name: String,
    val pic: String,
    val username: String,
    val has_password: Boolean,
    val is_blocked: Boolean,
    val is_faved: Boolean,
    val next_event: List<Any>,
    val next_trip: List<Any>,
    val partner: String,
    val is_new: Boolean,
    val place: List<String>
)
