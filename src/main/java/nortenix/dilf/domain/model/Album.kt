/*
 * Holds one album record. Only user can be reassigned after construction, and serializing an Album
 * also needs User to be Serializable.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

data class Album(val created_at: String,
                 val id: Int,
                 val name: String,
                 val status: String,
                 val type: String,
                 val updated_at: String,
                 var user:User,
                 val user_id: String) : Serializable
