/*
 * Serializable photo record with full-size and thumbnail variants, each as both a path and a URL,
 * plus album_id and sort_order.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

data class Photo(
    val album_id: Int,
    val asset_type: String,
    val created_at: String,
    val id: Int,
    val normal_path: String,
    val normal_url: String,
    val sort_order: Int,
    val status: String,
    val thumb_path: String,
    val thumb_url: String,
    val type: String,
    val updated_at: String,
    val user_id: Int
) : Serializable
