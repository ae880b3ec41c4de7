package nortenix.dilf.domain.response

data class DeviceRegisterResponse(val status: Boolean,val error: String,val messages: String,val data: DataObjectForRegister)
