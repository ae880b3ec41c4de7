package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Event

data class EventData(val event: Event)
