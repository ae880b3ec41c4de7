/*
 * Payload carrying one success string, nested inside ManageAlbumResponse.
 */
package nortenix.dilf.domain.response

data class ManageAlbumData(val success: String)
