/*
 * Carries one user, with the same shape as PartnerSelectEvent but as a distinct type.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.User

data class UpdateEvent(val user: User)
