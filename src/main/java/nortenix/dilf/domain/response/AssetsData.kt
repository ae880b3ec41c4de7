/*
 * Pairs a list of Asset items with a next_token string.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Asset

data class AssetsData(
    val assets: List<Asset>,
    val next_token: String
)
