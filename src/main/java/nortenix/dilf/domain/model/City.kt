/*
 * Holds a city record linked to a country by country_id, with short and full names.
 */
package nortenix.dilf.domain.model

data class City(val country_id: Int, val full_name: String, val id: Int, val name: String)
