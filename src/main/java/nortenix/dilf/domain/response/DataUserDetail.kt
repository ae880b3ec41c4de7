package nortenix.dilf.domain.response

import java.io.Serializable
import nortenix.dilf.domain.model.User

data class DataUserDetail(val user: User) : Serializable
