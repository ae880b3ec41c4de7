package nortenix.dilf.domain.response

data class EventsResponse(val data: EventsData,val error: String,val messages: String,val status: Boolean)
