package nortenix.dilf.util

object Attributes {

    /**
     * The display name of a stored attribute value. Picked values are stored as ids such as
     * "single" or "always_safe", shown as "Single" and "Always safe". Any other text (a city, the
     * free "about me" text) comes back unchanged, and null gives "".
     */
    fun getNameWithId(id: String?): String {
        if (id == null) return ""
        if (!id.matches(Regex("[a-z0-9_]+"))) return id
        return id.replace('_', ' ').replaceFirstChar { it.uppercaseChar() }
    }
}
