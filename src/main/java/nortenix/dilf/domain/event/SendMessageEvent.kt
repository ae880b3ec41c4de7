package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Message

/**
 * Carries the one message the server stored for a send.
 */
data class SendMessageEvent(val message: Message)
