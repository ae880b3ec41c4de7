package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Photo

/**
 * Despite its name, user holds a Photo rather than a User.
 */
data class PhotoEvent(val user: Photo)
