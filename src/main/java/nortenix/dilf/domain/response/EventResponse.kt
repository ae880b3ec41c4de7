package nortenix.dilf.domain.response

data class EventResponse(val data: EventData, val error: String,val messages: String,val status: Boolean)
