/*
 * Carries a status flag, error text, messages and a DataObjectForRegisterCheckEmail payload.
 */
package nortenix.dilf.domain.response

data class RegisterCheckEmailResponse(
    val status: Boolean,
    val error: String,
    val messages: String,
    val data: DataObjectForRegisterCheckEmail
)
