/*
 * Holds a list of Wall items together with a next_token string.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Wall

data class WallData(
    val next_token: String,
    val wall: List<Wall>
)
