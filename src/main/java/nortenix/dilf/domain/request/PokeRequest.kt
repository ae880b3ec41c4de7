/*
 * Immutable value type of four non-null Strings; equality compares all four.
 */
package nortenix.dilf.domain.request

data class PokeRequest(val token: String,val auth: String,val user_id: String ,val encr: String)
