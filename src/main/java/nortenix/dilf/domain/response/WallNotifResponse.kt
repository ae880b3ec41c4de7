/*
 * Pairs a WallData payload with a status flag and error and message strings, the same shape as
 * UserSettingResponse.
 */
package nortenix.dilf.domain.response

data class WallNotifResponse (
        val data: WallData,
        val error: String,
        val messages: String,
        val status: Boolean
)
