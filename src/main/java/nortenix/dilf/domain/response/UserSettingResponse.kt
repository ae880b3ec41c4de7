/*
 * Pairs a UserSettingData payload with a status flag and error and message strings.
 */
package nortenix.dilf.domain.response

data class UserSettingResponse (
        val data: UserSettingData,
        val error: String,
        val messages: String,
        val status: Boolean
)
