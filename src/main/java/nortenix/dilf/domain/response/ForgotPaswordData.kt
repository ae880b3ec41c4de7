/*
 * Payload carrying a single message string, nested inside ForgotPaswordResponse.
 */
package nortenix.dilf.domain.response

data class ForgotPaswordData(val message: String)
