/*
 * Trip record holding a City plus its city_id; dates stay strings and only id is Int.
 */
package nortenix.dilf.domain.model

data class NextTrip(
    val city: City,
    val city_id: String,
    val created_at: String,
    val end_date: String,
    val id: Int,
    val name: String,
    val purpose: String,
    val start_date: String,
    val status: String,
    val updated_at: String,
    val user_id: String
)
