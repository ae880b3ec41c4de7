/*
 * Carries a list of albums, and an empty list is still a valid value.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Album

data class ReceivedAlbumsEvent(val albums: List<Album>)
