/*
 * Callback that hands the tapped Album to its handler.
 */
package nortenix.dilf.listener

import nortenix.dilf.domain.model.Album

interface AlbumClickListener {
  fun onAlbumClicked(album: Album)
}
