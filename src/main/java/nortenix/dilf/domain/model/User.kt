/*
 * Holds one user's profile as a single record in which most fields are nullable, a few are
 * required and six yes/no flags are mutable. Java serialization lets a whole User be written out
 * in one piece, including its nested partner User and its Photo values.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

/**
 * Serializing a User needs Photo to be Serializable as well, and a partner chain is written out
 * recursively. id and seven other non-nullable properties, such as is_pro, mood and distance, must
 * be supplied to the constructor. The var flags feed into the generated equals and hashCode, so
 * changing is_faved or is_blocked on a User kept in a HashSet or used as a map key makes it
 * unfindable there.
 */
data class User(
        val id: Int,
        val username: String?,
        val email: String?,
        val lang: String?,
        val city: String?,
        val first_name: String?,
        val last_name: String?,
        val country: String?,
        val body_weight: String?,
        val body_height: String?,
        val body_hair: String?,
        val ethnicity: String?,
        val birth_year: Int?,
        val stealth_mode: Int?,
        val iam: ArrayList<String>?,
        val safety_practices: ArrayList<String>?,
        val photos: ArrayList<Photo>?,
        val photo_profile: Photo?,
        val iaminto: java.util.ArrayList<String>?,
        val iamopento: java.util.ArrayList<String>?,
        val relationship_status: String?,
        val sex_preferences: java.util.ArrayList<String>?,
        val live_in: String?,
        val pic: String?,
        val pic_new: String?,
        val status: String?,
        val created_at: String?,
        val updated_at: String?,
        val online_status: String?,
        val last_online_date: String?,
        val fetish: ArrayList<String>?,
        val what_i_am_looking_for: String?,
        val homepage: String?,
        val facebook: String?,
        val psn: String?,
        val twitter: String?,
        val instagram: String?,
        val aboutme: String?,
        val daddyissues: String?,
        val fullfetish: String?,
        val hotcigarmen: String?,
        val is_pro: Boolean,
        val is_admin_pro: Boolean,
        val pro_admin_expired: String,
        val mood: String,
        val partner_id: String,
        val pro_expired: String,
        val snapchat: String?,
        val whatido: String?,
        val distance: Double,
        val xbox_live: String?,
        var has_password: Boolean?,
        var is_faved: Boolean?,
        var is_receivedalbum: Boolean?,
        var is_albumaccess: Boolean?,
        val partner: User?,
        var is_blocked: Boolean?,
        var is_new: Boolean?,
        val hide_distance: Int?
) :Serializable
