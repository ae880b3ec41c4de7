package nortenix.dilf.domain.response

import java.io.Serializable

data class EventUsersResponse(val status: Boolean,val error: String,val messages: String,val data: DataObjectForEventUsers) : Serializable
