/*
 * Holds one message string as a read-only property, compared by value.
 */
package nortenix.dilf.domain.event

data class UserBlockEvent(val message: String)
