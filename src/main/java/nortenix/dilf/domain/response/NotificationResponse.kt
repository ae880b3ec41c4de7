/*
 * Wraps a DataNotification payload together with error, messages and status fields.
 */
package nortenix.dilf.domain.response

data class NotificationResponse(
    val data: DataNotification,
    val error: String,
    val messages: String,
    val status: Boolean
)
