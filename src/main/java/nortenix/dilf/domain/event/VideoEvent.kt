/*
 * Wraps one Video; the generated equals, hashCode and copy use only that property.
 */
package nortenix.dilf.domain.event

import nortenix.dilf.domain.model.Video

data class VideoEvent(val video: Video)
