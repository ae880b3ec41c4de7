/*
 * Carries one UserSettingData value; the generated equals, hashCode and toString derive from it
 * alone.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.UserSettingData

data class UserSettingEvent(val settingData: UserSettingData)
