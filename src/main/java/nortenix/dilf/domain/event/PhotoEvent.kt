package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Photo

/**
 * Carries the photo just added to an album.
 */
data class PhotoEvent(val photo: Photo)
