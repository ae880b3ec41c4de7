package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Event

/**
 * Wraps the event list; equality and hashCode compare every element.
 */
data class Data2(
    val events: List<Event>
)
