/*
 * Holds a single Boolean, state, with data-class equality and copy.
 */
package nortenix.dilf.domain.event

data class RegisterCheckEmailEvent(val state: Boolean)
