package nortenix.dilf.domain.response

//Registration
data class DataObjectForRegister (val token:String)
