/*
 * Carries message text and user_id among five non-null Strings; equality compares all five.
 */
package nortenix.dilf.domain.request

data class SendMessageRequest(val token: String, val auth: String, val message: String,val user_id: String, val encr: String)
