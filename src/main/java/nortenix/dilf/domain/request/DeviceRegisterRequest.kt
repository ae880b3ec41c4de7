/*
 * Immutable holder of language, type and app_version strings; all three are required and non-null.
 */
package nortenix.dilf.domain.request

data class DeviceRegisterRequest(
    val language: String,
    val type: String,
    val app_version: String
)
