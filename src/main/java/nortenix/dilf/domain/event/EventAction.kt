package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Event

/**
 * Wraps one Event model instance; equality delegates to that Event's equals.
 */
data class EventAction(val event: Event)
