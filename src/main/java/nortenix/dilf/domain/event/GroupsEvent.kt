package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Group

/**
 * The field named users holds a List of Group, not user objects.
 */
data class GroupsEvent(val users: List<Group>)
