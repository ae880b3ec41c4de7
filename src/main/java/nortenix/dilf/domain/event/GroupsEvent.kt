package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Group

/**
 * Carries one page of discovered groups.
 */
data class GroupsEvent(val groups: List<Group>)
