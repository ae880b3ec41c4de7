/*
 * Callback that hands the tapped Conversation to its handler.
 */
package nortenix.dilf.listener

import nortenix.dilf.domain.model.Conversation

interface ChatClickListener {
  fun onConversationClicked(conversation: Conversation)
}
