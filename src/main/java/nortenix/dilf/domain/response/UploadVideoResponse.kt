/*
 * Has the same four fields as UploadPhotoResponse, with VideoData in data instead.
 */
package nortenix.dilf.domain.response

data class UploadVideoResponse(
    val `data`: VideoData,
    val error: String,
    val messages: String,
    val status: Boolean
)
