/*
 * Holds a list of Asset values as one read-only data object.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Asset

data class AssetsEvent(val assets: List<Asset>)
