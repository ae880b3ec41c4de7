/*
 * Wraps a list of Event items as a single response object.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Event

data class EventsData(
    val events: List<Event>
)
