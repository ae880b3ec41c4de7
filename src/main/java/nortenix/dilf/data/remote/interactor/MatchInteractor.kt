/*
 * Sends match actions (like, superlike, unlike) and fetches of matched users to the remote
 * service, and reports every outcome as an event on RxBus rather than returning it. Each request
 * method builds a map of the exact values it sends, derives an extra parameter from that map with
 * Encr.getParamsEncr, and makes the service call on the io scheduler. Results come back on the
 * Android main thread into the shared onSuccess or onError. Screens therefore have to subscribe to
 * RxBus for UsersEvent, MatchEvent and ErrorEvent before calling these methods, or the results are
 * lost.
 */
package nortenix.dilf.data.remote.interactor

import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.MatchEvent
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.model.UserLocation
import nortenix.dilf.domain.request.MatchRequest
import nortenix.dilf.domain.response.MatchResponse
import nortenix.dilf.domain.response.MatchedUsersResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * As a singleton object, every call shares the same onSuccess and onError, so the response type
 * alone decides which event is published.
 */
object MatchInteractor : BaseInteractor() {
    fun matchedUsers(token: String, auth: String) {
        // The map holds exactly the values passed to the service, so the derived parameter always
        // describes the same fields that are sent.
        var map: HashMap<String, String> = HashMap()
        map.put("token", token)
        map.put("auth", auth)

        // The subscription is not kept, so the request cannot be cancelled once started, and its
        // only outputs are the two callbacks.
        DilfApi.dilfService
            .matchedUsers(
                Encr.getParamsEncr(map),
                token,
                auth
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    fun matchLike(token: String, auth: String, userId: String) {
        var map: HashMap<String, String> = HashMap()
        map.put("token", token)
        map.put("auth", auth)
        // With user_id added, the derived parameter covers three fields here, against two in
        // matchedUsers.
        map.put("user_id", userId)

        DilfApi.dilfService
            .matchLike(MatchRequest(token, auth, userId, Encr.getParamsEncr(map)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    fun matchSuperlike(token: String, auth: String, userId: String) {
        var map: HashMap<String, String> = HashMap()
        map.put("token", token)
        map.put("auth", auth)
        map.put("user_id", userId)

        DilfApi.dilfService
            .matchSuperlike(MatchRequest(token, auth, userId, Encr.getParamsEncr(map)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    fun matchUnlike(token: String, auth: String, userId: String) {
        var map: HashMap<String, String> = HashMap()
        map.put("token", token)
        map.put("auth", auth)
        map.put("user_id", userId)

        DilfApi.dilfService
            .matchUnlike(MatchRequest(token, auth, userId, Encr.getParamsEncr(map)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    fun getMatchedUsers(token: String, auth: String) {
        // Without a known location both values become "null"
        var lat: String = UserLocation.lastLocation?.latitude.toString()
        var lng: String = UserLocation.lastLocation?.longitude.toString()

        var map: HashMap<String, String> = HashMap()
        map.put("token", token)
        map.put("auth", auth)
        // The same lat and lng strings go into both the map and the call, so the derived parameter
        // matches what the server receives, even when both are "null".
        map.put("lat", lat)
        map.put("lng", lng)

        DilfApi.dilfService
            .getMatchedUsers(
                Encr.getParamsEncr(map),
                token,
                auth,
                lat,
                lng
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * The two type checks are independent; a response of any other type, or null, publishes
     * nothing. A false status turns the server's messages into an ErrorEvent instead of a data
     * event.
     */
    override fun onSuccess(response: Any?) {
        if (response is MatchedUsersResponse) {
            if (response.status) {
                RxBus.publish(UsersEvent(response.data.users))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
        if (response is MatchResponse) {
            if (response.status) {
                RxBus.publish(MatchEvent(response.data))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
    }

    /**
     * Transport or parsing failures become an ErrorEvent carrying the message that Utils extracts
     * from the throwable.
     */
    override fun onError(e: Throwable?) {
        RxBus.publish(ErrorEvent(Utils.getMessageFromException(e)))
    }
}
