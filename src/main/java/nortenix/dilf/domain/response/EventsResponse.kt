package nortenix.dilf.domain.response

data class EventsResponse(val data: Data2,val error: String,val messages: String,val status: Boolean)
