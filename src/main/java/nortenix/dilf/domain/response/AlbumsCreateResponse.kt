/*
 * Java-serializable envelope pairing DataObjectForCreateAlbums with status, error and messages
 * fields.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

data class AlbumsCreateResponse(
    val status: Boolean,
    val error: String,
    val messages: String,
    val data: DataObjectForCreateAlbums
): Serializable
