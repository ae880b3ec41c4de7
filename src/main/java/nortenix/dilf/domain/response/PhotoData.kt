/*
 * Holds exactly one Photo as the data of a reply.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Photo

data class PhotoData(
    val photo: Photo
)
