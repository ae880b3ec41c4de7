/*
 * Puts PhotoData in data, next to error text, messages and a status flag.
 */
package nortenix.dilf.domain.response

data class UploadPhotoResponse(
    val `data`: PhotoData,
    val error: String,
    val messages: String,
    val status: Boolean
)
