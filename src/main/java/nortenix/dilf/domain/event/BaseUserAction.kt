/*
 * Carries one message string; two instances are equal when their messages match.
 */
package nortenix.dilf.domain.event

data class BaseUserAction(val message: String)
