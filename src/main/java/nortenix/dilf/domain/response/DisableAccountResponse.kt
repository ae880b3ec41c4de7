package nortenix.dilf.domain.response

data class DisableAccountResponse(val data: DisableData, val error: String,val messages: String,val status: Boolean)
