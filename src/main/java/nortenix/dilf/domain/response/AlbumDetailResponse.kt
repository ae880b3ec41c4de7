/*
 * Wraps one AssetsData payload with a status flag and error and messages strings.
 */
package nortenix.dilf.domain.response

data class AlbumDetailResponse(
    val data: AssetsData,
    val error: String,
    val messages: String,
    val status: Boolean
)
