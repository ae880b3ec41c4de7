/*
 * Wraps a single Video object and declares no other fields.
 */
package nortenix.dilf.domain.response

import nortenix.dilf.domain.model.Video

data class VideoData (
        val video: Video
)
