/*
 * Callback for a match click that carries an integer type.
 */
package nortenix.dilf.listener

interface MatchClickListener {
    fun matchClick(type: Int)
}
