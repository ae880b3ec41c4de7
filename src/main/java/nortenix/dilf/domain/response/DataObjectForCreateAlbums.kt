/*
 * Wraps exactly one Album in a Java-serializable response object.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

import nortenix.dilf.domain.model.Album

data class DataObjectForCreateAlbums(val albums : Album) : Serializable
