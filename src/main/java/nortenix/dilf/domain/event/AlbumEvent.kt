/*
 * Wraps a single Album in an immutable value with generated equality and copy.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Album

data class AlbumEvent(val album: Album)
