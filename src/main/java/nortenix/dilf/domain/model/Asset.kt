/*
 * Holds one media asset record tied to an album through album_id. Every field is read-only, and
 * only normal_path may be null.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

data class Asset(val album_id: Int, val asset_type: String, val created_at: String, val id: Int,
                 val path: String, val sort_order: String, val status: String, val thumb_path:
                 String,
                 val thumb_url: String, val updated_at: String, val url: String,
                 val normal_url: String,  val normal_path: String?,
                 val user_id: Int) : Serializable
