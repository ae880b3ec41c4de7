/*
 * Payment record with product, status, and creation and expiry dates held as strings.
 */
package nortenix.dilf.domain.model

data class Payment (
    val created_at: String,
    val expired_date: String,
    val id: Int,
    val product: String,
    val status: String,
    val updated_at: String,
    val user_id: Int
)
