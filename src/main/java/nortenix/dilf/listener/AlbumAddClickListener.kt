/*
 * Callback fired when the add cell of an album grid is tapped.
 */
package nortenix.dilf.listener

interface AlbumAddClickListener{
    fun onAlbumClicked()
}
