/*
 * Payload holding a list of Group models; data-class equality compares the lists element by
 * element.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Group

data class GroupData(val groups: List<Group>)
