/*
 * Wraps the list of Setting objects held in UserSettingResponse's data field.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Setting

data class UserSettingData (
        val settings: List<Setting>
)
