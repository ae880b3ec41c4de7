/*
 * Java-serializable envelope pairing DataObjectForAlbums with status, error and messages fields.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

data class AlbumsResponse(
    val status: Boolean,
    val error: String,
    val messages: String,
    val data: DataObjectForAlbums
): Serializable
