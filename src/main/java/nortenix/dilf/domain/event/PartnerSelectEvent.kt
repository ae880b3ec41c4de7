/*
 * Carries one user, with equals, hashCode and copy generated by the data class.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.User

data class PartnerSelectEvent(val user: User)
