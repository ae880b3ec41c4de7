/*
 * Wraps FacebookData together with error and messages text and a Boolean status flag.
 */
package nortenix.dilf.domain.response

data class FacebookResponse(val data: FacebookData, val error: String,
                            val messages: String, val status: Boolean)
