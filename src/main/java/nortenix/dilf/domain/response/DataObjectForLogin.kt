package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.User

//login
data class DataObjectForLogin(
    val user: User,
    val auth:String,
    val chat:String
)
