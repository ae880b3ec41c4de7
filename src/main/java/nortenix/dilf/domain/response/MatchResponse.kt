/*
 * Wraps one MatchData payload with error text, messages and a status flag.
 */
package nortenix.dilf.domain.response

data class MatchResponse(
    val data: MatchData,
    val error: String,
    val messages: String,
    val status: Boolean
)
