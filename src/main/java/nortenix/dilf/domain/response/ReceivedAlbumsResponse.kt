/*
 * Wraps DataObjectForReceivedAlbums with status, error and messages, and is marked
 * java.io.Serializable.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

data class ReceivedAlbumsResponse(
    val status: Boolean,
    val error: String,
    val messages: String,
    val data: DataObjectForReceivedAlbums,
) : Serializable
