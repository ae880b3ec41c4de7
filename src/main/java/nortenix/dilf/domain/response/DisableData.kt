package nortenix.dilf.domain.response

data class DisableData(val success: String)
