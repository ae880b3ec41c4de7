/*
 * Holds RegisterData beside error text, messages and a boolean status flag.
 */
package nortenix.dilf.domain.response

data class RegisterResponse(
    val `data`: RegisterData,
    val error: String,
    val messages: String,
    val status: Boolean
)
