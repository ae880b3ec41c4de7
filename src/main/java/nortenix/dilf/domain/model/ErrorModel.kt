/*
 * Bundles an error string, messages text, status flag and an empty ErrorData payload.
 */
package nortenix.dilf.domain.model

data class ErrorModel(
    val data: ErrorData,
    val error: String,
    val messages: String,
    val status: Boolean
)
