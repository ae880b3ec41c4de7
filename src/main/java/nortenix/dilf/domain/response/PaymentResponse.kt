/*
 * Wraps PaymentData together with error, messages and status fields.
 */
package nortenix.dilf.domain.response

data class PaymentResponse(
    val data: PaymentData,
    val error: String,
    val messages: String,
    val status: Boolean
)
