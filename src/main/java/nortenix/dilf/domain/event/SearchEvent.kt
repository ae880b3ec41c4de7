/*
 * Pairs a FilterModel with a search flag, and both fields count in equality.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.FilterModel

data class SearchEvent(val filterModel: FilterModel, val search: Boolean)
