/*
 * Holds a single message string, the payload that UserBlockResponse carries.
 */
package nortenix.dilf.domain.response

data class UserBlockData(
    val message: String
)
