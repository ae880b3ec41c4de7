package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Message

/**
 * messages holds a single Message despite the plural name.
 */
data class SendMessageEvent(val messages: Message)
