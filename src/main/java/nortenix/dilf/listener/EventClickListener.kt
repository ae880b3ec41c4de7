/*
 * Callback that hands the tapped Event to its handler.
 */
package nortenix.dilf.listener

import nortenix.dilf.domain.model.Event

interface EventClickListener {
  fun onEventClicked(event: Event)
}
