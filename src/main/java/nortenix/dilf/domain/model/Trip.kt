/*
 * Serializable trip record embedding a full City alongside its city_id; dates and ids are stored
 * as strings.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

data class Trip(
    val city: City,
    val city_id: String,
    val created_at: String,
    val end_date: String,
    val id: Int,
    val name: String,
    val purpose: String,
    val start_date: String,
    val status: String,
    val updated_at: String,
    val user_id: String
):Serializable
