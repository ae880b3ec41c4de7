/*
 * Pairs a DataObjectForUsers with an apiName string, and both fields count in equality.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.DataObjectForUsers

data class ProfileEventApi(val data: DataObjectForUsers, val apiName: String)
