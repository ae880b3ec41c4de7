/*
 * Wraps a single MatchData value in a data class with value equality.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.MatchData

data class MatchEvent(val matchData: MatchData)
