package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Event

/**
 * Holds a list of Event models; an empty list is accepted as it is.
 */
data class EventsEvent(val events: List<Event>)
