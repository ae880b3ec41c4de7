/*
 * Sends user-related API requests through DilfApi and reports each reply as an event on RxBus; the
 * methods return nothing to the caller. Every public method puts its request fields into a map and
 * passes that map to Encr.getParamsEncr. It then sends the fields plus that result to the matching
 * DilfApi.dilfService call. The request runs on the io scheduler, and its outcome is handed on the
 * Android main thread to onSuccess or onError. Those two pick the event to publish from the
 * response's class and its status flag.
 */
package nortenix.dilf.data.remote.interactor

import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.BaseUserAction
import nortenix.dilf.domain.event.DisableEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.UserBlockEvent
import nortenix.dilf.domain.event.UserEvent
import nortenix.dilf.domain.event.UserSettingEvent
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.event.WallNotifEvent
import nortenix.dilf.domain.model.UserLocation
import nortenix.dilf.domain.request.FavoriteRequest
import nortenix.dilf.domain.request.PokeRequest
import nortenix.dilf.domain.response.BaseUserResponse
import nortenix.dilf.domain.response.DisableAccountResponse
import nortenix.dilf.domain.response.ManageAlbumResponse
import nortenix.dilf.domain.response.UserBlockResponse
import nortenix.dilf.domain.response.UserDetailResponse
import nortenix.dilf.domain.response.UserSettingResponse
import nortenix.dilf.domain.response.UsersResponse
import nortenix.dilf.domain.response.WallNotifResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A single shared instance with no fields of its own. Nothing links a published event back to the
 * call that started it, so results from overlapping requests of the same kind cannot be told apart
 * here.
 */
object UserInteractor : BaseInteractor() {
    fun userPoke(token: String,auth: String,user_id:String) {
        // The map holds exactly the values that go into the request, so the Encr.getParamsEncr
        // result is computed over them. A field added to the request but not to this map would be
        // left out of that computation.
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["user_id"] = user_id
        }
        // The same three values and the Encr result travel together in a PokeRequest body rather
        // than as separate arguments.
        DilfApi.dilfService.userPoke(PokeRequest(token,auth,user_id, Encr.getParamsEncr(params)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply {
                    // Fills in a default text before routing, so a successful poke with no server
                    // message still carries "Poke success" into whatever event onSuccess
                    // publishes.
                    if (data.message == null) data.message = "Poke success"
                    onSuccess(response) }
            }, { onError(it) })
    }

    fun getUserProfile(token: String,auth: String,user_id:String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["user_id"] = user_id
        }
        // Argument order follows the DilfApi signature, which differs from endpoint to endpoint.
        // Here the Encr result comes first; updatePush and removePhoto put it elsewhere, so check
        // the signature when reordering.
        DilfApi.dilfService.getUserProfile(Encr.getParamsEncr(params),token,auth,user_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun getMyProfile(token: String,auth: String,user_id:String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["user_id"] = user_id
        }
        DilfApi.dilfService.getMyProfile(Encr.getParamsEncr(params),token,auth,user_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun userFavorites(token: String,auth: String,user_id:String,operation:String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["user_id"] = user_id
            this["operation"] = operation
        }
        DilfApi.dilfService.userFavorites(FavoriteRequest(token,auth,user_id,operation, Encr.getParamsEncr(params)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun userGroupsDetail(token: String,auth: String,group:String) {
        // With no last location, the safe call yields a null Double and toString() turns it into
        // the text "null". In that case both lat and lng are sent as "null", in the map and in the
        // request alike.
        val lat = UserLocation.lastLocation?.latitude.toString()
        val lng = UserLocation.lastLocation?.longitude.toString()
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["group"] = group
            this["lat"] = lat
            this["lng"] = lng
            this["auth"] = auth
        }
        // Group, latitude and longitude are passed in the same order they were put into the map.
        DilfApi.dilfService.userGroupsDetail(Encr.getParamsEncr(params),token,group,lat,lng,auth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun userAlbumAccess(token: String,auth: String,user_id:String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["user_id"] = user_id
        }
        // Reuses PokeRequest as the body for album access. onSuccess decides what to publish from
        // the response type the service returns, not from this method.
        DilfApi.dilfService.manageAlbumAccess(PokeRequest(token,auth,user_id, Encr.getParamsEncr(params)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun userWall(token: String,auth: String,nextToken:String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            // The map key is next_token while the parameter is nextToken. The key spelling is what
            // goes into the Encr input.
            this["next_token"] = nextToken

        }
        DilfApi.dilfService.userWall(Encr.getParamsEncr(params),token,auth,nextToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun updatePush(token: String,auth: String,registration_id: String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["registration_id"] = registration_id
        }
        // For this endpoint the Encr result is the third argument, after token and auth.
        DilfApi.dilfService.updatePush(token,auth,Encr.getParamsEncr(params),registration_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ body ->
                body.apply { onSuccess(body) }
            }, { onError(it) })
    }

    fun addPhoto(token: String,auth: String,part: MultipartBody.Part) {
        // Only token and auth go into the Encr input; the file part is not part of it.
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
        }
        // Each text field is wrapped as its own form part with createPartFromString, so it can be
        // sent in the same multipart request as the photo.
        DilfApi.dilfService.addPhoto(createPartFromString(token),createPartFromString(auth),createPartFromString(Encr.getParamsEncr(params)),part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun updateProfilPhoto(token: String,auth: String,part: MultipartBody.Part) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
        }
        DilfApi.dilfService.updateProfilPhoto(createPartFromString(token),createPartFromString(auth),createPartFromString(Encr.getParamsEncr(params)),part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun updatePhoto(token: String,auth: String,photo_id:String,part: MultipartBody.Part) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["photo_id"] = photo_id
        }
        // photo_id is sent both as its own form part and inside the Encr input, alongside token
        // and auth.
        DilfApi.dilfService.updatePhoto(createPartFromString(token),createPartFromString(auth),createPartFromString(photo_id),createPartFromString(Encr.getParamsEncr(params)),part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun removePhoto(token: String,auth: String,id:String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["id"] = id

        }
        // The id is put into the map under the key "id" and passed positionally before the Encr
        // result.
        DilfApi.dilfService.removePhoto(token,auth,id,Encr.getParamsEncr(params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun reportUser(token: String,auth: String,id: String,report:String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["id"] = id
            // The report text is part of the Encr input, so the value sent must be the same string
            // placed in this map.
            this["report"] = report
        }
        DilfApi.dilfService.reportUser(token,auth,id,report,Encr.getParamsEncr(params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ body ->
                body.apply { onSuccess(body) }
            }, { onError(it) })
    }

    fun blockUser(token: String,auth: String,id:String,operation: String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            // The map uses the key user_id for the value the method receives as id, while the
            // service call gets it positionally.
            this["user_id"] = id
            this["operation"] = operation
        }
        DilfApi.dilfService.blockUser(token,auth,id,Encr.getParamsEncr(params),operation)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun getBlockedUsers(token: String,auth: String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
        }
        DilfApi.dilfService.userBlocked(Encr.getParamsEncr(params),token,auth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun userSettings(token: String,auth: String,stealth_mode:String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            // stealth_mode is passed through as the caller's string, with no conversion or
            // checking here.
            this["stealth_mode"] = stealth_mode
        }
        DilfApi.dilfService.userSettings(Encr.getParamsEncr(params),token,auth,stealth_mode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun getUserSettings(token: String,auth: String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
        }
        DilfApi.dilfService.getUserSettings(Encr.getParamsEncr(params),token,auth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }

    fun setUserProfileStatus(token: String,auth: String,status:String) {
        val params = HashMap<String, String>().apply {
            this["token"] = token
            this["auth"] = auth
            this["status"] = status
        }
        // For this endpoint the Encr result comes before status in the call, although status was
        // added to the map last.
        DilfApi.dilfService.changeProfileStatus(token,auth,Encr.getParamsEncr(params),status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.apply { onSuccess(response) }
            }, { onError(it) })
    }


    /**
     * Wraps a plain string as a form-typed RequestBody so text fields can sit beside a
     * MultipartBody.Part in one multipart upload.
     */
    private fun createPartFromString(descriptionString: String): RequestBody {
        return RequestBody.create(MultipartBody.FORM, descriptionString)
    }


    // Errors with a readable message are published, and so are socket timeouts without one
    override fun onError(e: Throwable?) {
        // Runs on the main thread because of observeOn. Every outcome that is not caught below
        // ends up as an ErrorEvent on RxBus.
        try {
            // If there is no exception, or no message can be extracted, the !! throws
            // NullPointerException. The catch below handles it, and nothing is published.
            val message = Utils.getMessageFromException(e!!)!!
            // An empty message is published only when the exception's text names
            // SocketTimeoutException; then the whole exception text becomes the event. Example: an
            // empty message from a socket timeout publishes
            // ErrorEvent("java.net.SocketTimeoutException: ...").
            if (message != null && message == "" && ("" + e).contains("SocketTimeoutException")) {
                RxBus.publish(ErrorEvent("" + e))
            } else if (message != "") {
                RxBus.publish(ErrorEvent(message))
            }
        } catch (e1: NullPointerException) {
            e1.printStackTrace()
        }
    }

    /**
     * Each type check is a separate if, not an else-if, so the response is tested against every
     * listed class. A response of an unlisted class publishes nothing at all.
     */
    override fun onSuccess(response: Any?) {
        if (response is BaseUserResponse) {
            // Only a status equal to true counts as success; any other status publishes ErrorEvent
            // carrying the response's messages.
            if (response.status == true) {
                RxBus.publish(BaseUserAction(response.data.message))
            } else RxBus.publish(ErrorEvent(response.messages))
        }
        // Success publishes BaseUserAction built from data.success rather than a message text.
        if (response is ManageAlbumResponse) {
            if (response.status == true) {
                RxBus.publish(BaseUserAction(response.data.success))
            } else RxBus.publish(ErrorEvent(response.messages))
        }
        // A single-user reply becomes UserEvent with data.user, which is the event that profile
        // lookups arrive as.
        if (response is UserDetailResponse) {
            if (response.status == true) {
                RxBus.publish(UserEvent(response.data.user))
            } else RxBus.publish(ErrorEvent(response.messages))
        }
        // A list reply becomes UsersEvent with data.users.
        if (response is UsersResponse) {
            if (response.status == true) {
                RxBus.publish(UsersEvent(response.data.users))
            } else RxBus.publish(ErrorEvent(response.messages))
        }
        if (response is DisableAccountResponse) {
            if (response.status == true) {
                // The whole response object, not just its data, is placed in the DisableEvent.
                RxBus.publish(DisableEvent(response))
            } else RxBus.publish(ErrorEvent(response.messages))
        }
        if (response is WallNotifResponse) {
            if (response.status == true) {
                RxBus.publish(WallNotifEvent(response.data))
            } else RxBus.publish(ErrorEvent(response.messages))
        }
        // Block replies get their own UserBlockEvent, carrying data.message, rather than the
        // generic BaseUserAction.
        if (response is UserBlockResponse) {
            if (response.status == true) {
                RxBus.publish(UserBlockEvent(response.data.message))
            } else RxBus.publish(ErrorEvent(response.messages))
        }
        if (response is UserSettingResponse) {
            if (response.status == true) {
                // The settings payload is passed through whole as data, for both reading and
                // changing settings.
                RxBus.publish(UserSettingEvent(response.data))
            } else RxBus.publish(ErrorEvent(response.messages))
        }
    }
}
