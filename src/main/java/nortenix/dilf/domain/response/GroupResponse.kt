/*
 * Pairs GroupData with error and messages strings and a status flag.
 */
package nortenix.dilf.domain.response

data class GroupResponse(val data: GroupData, val error: String,
                         val messages: String, val status: Boolean)
