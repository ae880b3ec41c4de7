package nortenix.dilf.domain.model

/**
 * The "end_call" push message, posted on the bus by the messaging service.
 */
class EndCallModel {
    var notification_type: String? = null
    var user_id: Int = 0
}
