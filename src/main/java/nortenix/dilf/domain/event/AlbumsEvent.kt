/*
 * Holds a list of Album values; equality compares the lists element by element.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Album

data class AlbumsEvent(val albums: List<Album>)
