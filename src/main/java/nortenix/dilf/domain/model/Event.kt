/*
 * Holds one event's details as a plain data value, with only is_joined and user_count
 * reassignable; Serializable lets the whole graph, including last_users, go through Java
 * serialization.
 */
package nortenix.dilf.domain.model

import java.io.Serializable
import java.util.ArrayList

/**
 * As a data class, equals and hashCode cover every constructor field, so reassigning is_joined or
 * user_count changes both for that instance.
 */
data class Event
(
    val _order: Int,
    val _where: String,
    val award_title: String,
    val award_user_limit: Int,
    val content: String,
    val created_at: String,
    val finished_at: String,
    val footer_image: String,
    val address: String,
    val zip_code: String,
    val header_image: String,
    val id: Int,
    var is_joined: Boolean,
    val location: String,
    val ticket_url: String,
    val type: String,
    val location_lat: String,
    val location_lon: String,
    val point_limit: Int,
    val state: State,
    val sponsor_logo: String,
    val start_date: String,
    val end_date: String,
    val venue_name: String,
    val sub_title: String,
    val title: String,
    val updated_at: String,
    val last_users: ArrayList<EventUser>,
    var user_count: Int,
    val user_limit: Int
) : Serializable
