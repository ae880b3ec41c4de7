/*
 * Wraps ManageAlbumData together with error and messages strings and a Boolean status.
 */
package nortenix.dilf.domain.response

data class ManageAlbumResponse(val data: ManageAlbumData, val error: String,
                               val messages: String, val status: Boolean)
