package nortenix.dilf.domain.response

data class EventsJointResponse(val data: Any,val error: String,val messages: String,val status: Boolean)
