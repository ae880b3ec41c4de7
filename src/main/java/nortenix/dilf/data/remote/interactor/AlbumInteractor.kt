/*
 * Wraps each album request to DilfApi.dilfService in the same pattern. It builds a map of the
 * call's values, passes the map through Encr.getParamsEncr alongside the raw values, runs the
 * request on the io scheduler and delivers the result on the Android main thread. Every result
 * goes to onSuccess, which checks the response type and publishes a matching event or an
 * ErrorEvent on RxBus, and every failure goes to onError. Callers get no return value and must
 * listen on RxBus for the outcome. The two album list calls also cache non-empty lists through
 * Utils.paperWrite after publishing.
 */
package nortenix.dilf.data.remote.interactor

import android.util.Log

import java.io.File
import java.util.HashMap

import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.AlbumsEvent
import nortenix.dilf.domain.event.AssetsEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.PhotoEvent
import nortenix.dilf.domain.event.ReceivedAlbumsEvent
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.event.VideoEvent
import nortenix.dilf.domain.response.AlbumDetailResponse
import nortenix.dilf.domain.response.AlbumsResponse
import nortenix.dilf.domain.response.ReceivedAlbumsResponse
import nortenix.dilf.domain.response.UploadPhotoResponse
import nortenix.dilf.domain.response.UploadVideoResponse
import nortenix.dilf.domain.response.UsersResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils

import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Kotlin object, so every caller shares this one instance, which holds no state of its own.
 */
object AlbumInteractor : BaseInteractor() {

    //list my albums
    fun getUserAlbum(token: String, auth: String) {

        // The map holds the same values passed as plain arguments below, and Encr.getParamsEncr
        // computes the extra parameter from exactly this map.
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = auth

        DilfApi.dilfService.getMyAlbums(Encr.getParamsEncr(map), token, auth).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            onSuccess(response)
            // Caching runs after onSuccess has already published, whatever response.status says,
            // and only for a non-empty list; a null or empty list leaves the previous UserAlbum
            // entry as it was.
            if (response.data.my_albums != null && response.data.my_albums.size > 0) {
                val my_albums = response.data.my_albums
                Utils.paperWrite("UserAlbum", my_albums!!)
            }
        }, { error -> onError(error) })

    }

    fun getReceivedAlbum(token: String, auth: String) {
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = auth
        DilfApi.dilfService.getReceivedAlbum(Encr.getParamsEncr(map), token, auth).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            onSuccess(response)
            // Same caching rule as getUserAlbum, stored under UserReceivedAlbum.
            if (response.data.received_albums != null && response.data.received_albums.size > 0) {
                val received_albums = response.data.received_albums
                Utils.paperWrite("UserReceivedAlbum", received_albums!!)
            }
        }, { error -> onError(error) })
    }

    fun getReceivedAlbumUser(token: String, auth: String, id: String) {
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = auth
        // The map carries the same next_token and user_id values that are passed to the call, so
        // both stay in line.
        map["next_token"] = ""
        map["user_id"] = id
        DilfApi.dilfService.getReceivedAlbumUser(Encr.getParamsEncr(map), token, auth, "", id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            onSuccess(response)
        }, { error -> onError(error) })
    }

    fun getSharedAlbum(token: String, auth: String) {
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = auth
        DilfApi.dilfService.getAlbumAccessUsers(Encr.getParamsEncr(map), token, auth).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> onSuccess(response) }, { error -> onError(error) })
    }

    fun listAlbumAssets(token: String, auth: String, albumId: String) {
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = auth
        map["album_id"] = albumId

        DilfApi.dilfService.listAlbumAssets(Encr.getParamsEncr(map), token, auth, albumId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> onSuccess(response) }, { error -> onError(error) })
    }


    fun addPhoto(token: String, auth: String, album_id: String, part: MultipartBody.Part) {
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = auth
        map["album_id"] = album_id

        // Multipart upload: createPartFromString wraps each text field, including the value built
        // from the map, as a form-data body, and the photo part goes last.
        DilfApi.dilfService.albumAddPhoto(createPartFromString(token),
                createPartFromString(auth),
                createPartFromString(album_id),
                createPartFromString(Encr.getParamsEncr(map)),
                part).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> onSuccess(response) }, { error -> onError(error) })
    }

    fun removePhoto(token: String, auth: String, id: String) {
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = auth
        map["id"] = id
        // Unlike the uploads, the remove calls pass plain strings in the order token, auth, id,
        // then the value built from the map.
        DilfApi.dilfService.removePhotoAlbum(token, auth, id, Encr.getParamsEncr(map)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> onSuccess(response) }, { error ->
            onError(error)
        })
    }

    fun removeVideo(token: String, auth: String, id: String) {
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = auth
        map["id"] = id
        DilfApi.dilfService.removeVideo(token, auth, id, Encr.getParamsEncr(map)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> onSuccess(response) }, { error ->
            onError(error)
        })
    }


    /**
     * fileToDelete is deleted only when the request fails, before the ErrorEvent is published; on
     * success it is left in place.
     */
    fun addVideo(token: String, auth: String, albumId: String, videoMultipartBody: MultipartBody.Part, thumbImageMultipartBody: MultipartBody.Part, fileToDelete: File) {
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = auth
        map["album_id"] = albumId

        // Sends the video part and its thumbnail part together in one request.
        DilfApi.dilfService.albumAddVideo(createPartFromString(token),
                createPartFromString(auth),
                createPartFromString(albumId),
                createPartFromString(Encr.getParamsEncr(map)),
                videoMultipartBody, thumbImageMultipartBody)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> onSuccess(response) }, { error ->
            fileToDelete.delete()
            onError(error)
        })
    }

    /**
     * Wraps a plain string as a multipart/form-data RequestBody so it can travel as a text field
     * beside the file parts.
     */
    private fun createPartFromString(descriptionString: String): RequestBody {
        return RequestBody.create(MultipartBody.FORM, descriptionString)
    }

    /**
     * Dispatches by runtime type: each known response type publishes its payload as its own event
     * when status is true, and otherwise publishes an ErrorEvent with its messages. The checks are
     * separate ifs, not else-if, so each response is tested against every type, and a type that
     * matches none publishes nothing.
     */
    override fun onSuccess(response: Any?) {
        if (response is AlbumsResponse) {
            if (response.status) {
                RxBus.publish(AlbumsEvent(response.data.my_albums))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
        if (response is ReceivedAlbumsResponse) {
            if (response.status) {
                RxBus.publish(ReceivedAlbumsEvent(response.data.received_albums))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }

        if (response is AlbumDetailResponse) {
            if (response.status) {
                RxBus.publish(AssetsEvent(response.data.assets))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }

        if (response is UploadPhotoResponse) {
            if (response.status) {
                RxBus.publish(PhotoEvent(response.data.photo))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }

        if (response is UploadVideoResponse) {
            if (response.status) {
                RxBus.publish(VideoEvent(response.data.video))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }

        if (response is UsersResponse) {
            if (response.status) {
                RxBus.publish(UsersEvent(response.data.users))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }

        // A successful ReceivedAlbumsResponse also matches this check, so it is logged after its
        // event has been published.
        if (response is ReceivedAlbumsResponse) {
            if (response.status) {
                Log.v("response", response.data.received_albums.toString())

            }
        }
    }

    /**
     * Any transport or parsing failure becomes an ErrorEvent with text from
     * Utils.getMessageFromException, so subscribers get the same event type as for a response
     * whose status is false.
     */
    override fun onError(e: Throwable?) {
        RxBus.publish(ErrorEvent(Utils.getMessageFromException(e)))
    }

}
