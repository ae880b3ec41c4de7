/*
 * Groups exactly one Payment with one User into a single payload.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Payment
import nortenix.dilf.domain.model.User

data class PaymentData(
    val payment: Payment,
    val user: User
)
