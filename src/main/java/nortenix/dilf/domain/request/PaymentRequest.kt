/*
 * Immutable value type of six non-null Strings; data-class equality and copy cover every field.
 */
package nortenix.dilf.domain.request

data class PaymentRequest(val token: String,val auth: String,val status: String,val encr: String,val expired_date: String,val product: String)
