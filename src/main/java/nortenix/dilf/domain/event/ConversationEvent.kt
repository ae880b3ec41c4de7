package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Conversation

/**
 * Pairs a list of Conversation values with a total_unread_count integer in one value.
 */
data class ConversationEvent(val conversations: List<Conversation>, val total_unread_count: Int)
