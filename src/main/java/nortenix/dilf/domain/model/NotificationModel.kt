package nortenix.dilf.domain.model

/**
 * A push message handed from the messaging service to the dashboard over the bus.
 */
class NotificationModel {
    var message: String? = null
    var title: String? = null
    var userId: Int = 0
    var notificationType: String? = null
}
