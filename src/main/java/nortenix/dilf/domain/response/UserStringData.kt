/*
 * Holds one message string, declared var so it can be reassigned after construction.
 */
package nortenix.dilf.domain.response

data class UserStringData (
        var message: String
)
