/*
 * Carries one video asset of an album: file and thumbnail paths and URLs, ordering and owner id.
 */
package nortenix.dilf.domain.model

data class Video(
    val album_id: String,
    val asset_type: String,
    val created_at: String,
    val id: Int,
    val path: String,
    val sort_order: Int,
    val thumb_path: String,
    val thumb_url: String,
    val updated_at: String,
    val url: String,
    val user_id: Int
)
