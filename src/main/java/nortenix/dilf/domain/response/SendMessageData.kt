/*
 * Holds one Message, the payload that SendMessageResponse carries in its data field.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Message

data class SendMessageData(
    val conversation: Message
)
