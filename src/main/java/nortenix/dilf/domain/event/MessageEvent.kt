/*
 * Holds a list of messages, and equality and hashing go through that list.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Message

data class MessageEvent(val messages: List<Message>)
