/*
 * Serializable region record; Any-typed fields must hold serializable values when serialized.
 */
package nortenix.dilf.domain.model

import java.io.Serializable

data class State(
    val country_id: Int,
    val created_at: Any,
    val full_name: String,
    val id: Int,
    val name: String,
    val photo: Any,
    val updated_at: Any
): Serializable
