/*
 * Holds one nullable auth string, so callers must handle its absence.
 */
package nortenix.dilf.domain.response

data class DataObjectForRegisterCheckEmail(
        val auth: String?
)
