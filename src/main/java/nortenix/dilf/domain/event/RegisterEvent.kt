/*
 * Wraps one RegisterData value in a data class with value equality.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.response.RegisterData

data class RegisterEvent(val registerData: RegisterData)
