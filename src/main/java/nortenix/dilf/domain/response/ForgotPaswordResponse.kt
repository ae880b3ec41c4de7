/*
 * Wraps ForgotPaswordData together with error and messages strings and a Boolean status.
 */
package nortenix.dilf.domain.response

data class ForgotPaswordResponse(val data: ForgotPaswordData, val error: String,
                                 val messages: String, val status: Boolean)
