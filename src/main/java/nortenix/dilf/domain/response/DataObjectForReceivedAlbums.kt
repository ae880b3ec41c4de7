/*
 * Carries two separate Album lists, received_albums and my_albums, alongside one shared next_token
 * string, Java-serializable.
 */
package nortenix.dilf.domain.response

import java.io.Serializable

import nortenix.dilf.domain.model.Album

data class DataObjectForReceivedAlbums (val next_token : String,
                                        val received_albums : List<Album>,
                                        val my_albums : List<Album>) : Serializable
