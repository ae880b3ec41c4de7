/*
 * Title and description pair; title is a CharSequence, so it can carry styled text.
 */
package nortenix.dilf.domain.model

data class PagerData(
    val title: CharSequence,
    val desc: String
)
