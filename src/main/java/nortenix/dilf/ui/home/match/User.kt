/*
 * Immutable value holding a name, city and url, with generated equality.
 */
package nortenix.dilf.ui.home.match

data class User(val name: String, val city: String, val url: String)
