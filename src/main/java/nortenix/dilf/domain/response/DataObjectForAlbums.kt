/*
 * Pairs a next_token string with a list of Album items, Java-serializable.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

import nortenix.dilf.domain.model.Album

data class DataObjectForAlbums(val next_token : String, val my_albums : List<Album>) : Serializable
