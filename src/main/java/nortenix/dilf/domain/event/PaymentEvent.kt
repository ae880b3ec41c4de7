/*
 * Carries one Payment as a read-only property, compared by value.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Payment

data class PaymentEvent(val payment: Payment)
