/*
 * Carries one wall entry, tying a message and type to its asset, event and user.
 */
package nortenix.dilf.domain.model

data class Wall(
    val asset: Asset,
    val created_at: String,
    val event: Event,
    val id: Int,
    val message: String,
    val type: String,
    val updated_at: String,
    val user: User,

    )
