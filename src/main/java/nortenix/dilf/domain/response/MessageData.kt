/*
 * Wraps a list of Message items under the conversations field name.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Message

data class MessageData (
    val conversations: List<Message>
)
