package nortenix.dilf.domain.response

import java.io.Serializable
import nortenix.dilf.domain.model.User

data class DataObjectForUsers(val next_token: String,val users: MutableList<User>) : Serializable
