/*
 * Fetches lists of users and groups for discovery screens and turns each reply into an event on
 * RxBus. Each endpoint method puts the token, mood, paging token, auth and, for most feeds, the
 * current location into a map, passes it to Encr.getParamsEncr, and sends that result along with
 * the same values as separate arguments. The request runs on the io scheduler, and its callbacks
 * run on the Android main thread. Replies go to onSuccess or onSuccessApi, and failures go to
 * onError. When refreshToken is true, some feeds also store a non-empty user list through
 * Utils.paperWrite under a fixed key for each feed.
 */
package nortenix.dilf.data.remote.interactor

import android.os.Handler
import android.os.Looper
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.GroupsEvent
import nortenix.dilf.domain.event.ProfileEventApi
import nortenix.dilf.domain.event.WallEvent
import nortenix.dilf.domain.model.FilterModel
import nortenix.dilf.domain.model.UserLocation
import nortenix.dilf.domain.response.GroupResponse
import nortenix.dilf.domain.response.UsersResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A single shared object, so every endpoint reports through the same onSuccess, onSuccessApi and
 * onError handlers, and subscribers tell the results apart by event type or by the apiName tag.
 */
object DiscoverInteractor : BaseInteractor() {

    fun browseOnlineEndpoint(token: String, next_token: String, mood: String, auth: String,refreshToken:Boolean) {
        // If UserLocation.lastLocation is null, the safe call gives null and toString turns it
        // into the text "null", which is then sent as both lat and lng.
        val lat = UserLocation.lastLocation?.latitude.toString()
        val long = UserLocation.lastLocation?.longitude.toString()
        val params = HashMap<String, String>()
        params["token"] = token
        params["mood"] = mood
        params["next_token"] = next_token
        params["lat"] = lat
        params["lng"] = long
        params["auth"] = auth

        // The map and the separate arguments carry the same values, so a change to one list must
        // be mirrored in the other.
        val encryParams = Encr.getParamsEncr(params)
        DilfApi.dilfService.browseOnline(encryParams, token, next_token, mood, lat, long, auth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    { response ->
                        onSuccessApi(response,"browseOnlineData")
                        // The cache is written only when refreshToken is true and the list has at
                        // least one user, so an empty page keeps the list stored earlier; the key
                        // matches the apiName tag passed to onSuccessApi just above.
                        if(refreshToken && response.data?.users !=null && response.data.users?.size!! >0){
                            Utils.paperWrite("browseOnlineData",response.data.users!!)
                        }
                    },
                    { error ->
                        onError(error)
                    }
            )
    }

    /**
     * This method takes mood before nextToken, while the nearby feed takes mood first and the
     * online feed takes next_token first, so callers must follow each signature.
     */
    fun browseNewEndpoint(token: String,mood: String ,nextToken: String, auth: String,refreshToken:Boolean) {

        val lat = UserLocation.lastLocation?.latitude.toString()
        val long = UserLocation.lastLocation?.longitude.toString()
        val params = HashMap<String, String>()
        params["token"] = token
        params["mood"] = mood
        params["next_token"] = nextToken
        params["lat"] = lat
        params["lng"] = long
        params["auth"] = auth

        val encryParams = Encr.getParamsEncr(params)

        DilfApi.dilfService.browseNew(encryParams, token,nextToken ,mood,lat, long, auth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    { response ->
                        onSuccess(response)

                        //Write the results to Paper
                        if(refreshToken && response.data?.users !=null && response.data.users?.size!! >0){
                            // Results go through onSuccess, so this feed is published as a
                            // WallEvent rather than a tagged ProfileEventApi.
                            Utils.paperWrite("NewMembers",response.data.users!!)
                        }
                    },
                    { error ->
                        onError(error)
                    }
            )
    }
    /**
     * Like the online feed, this reply is published through onSuccessApi, tagged "nearByData", and
     * stored under the same key.
     */
    fun browseNearbyEndpoint(token: String, mood: String, nextToken: String,auth:String,refreshToken:Boolean) {
        val lat = UserLocation.lastLocation?.latitude.toString()
        val long = UserLocation.lastLocation?.longitude.toString()
        val params = HashMap<String, String>()
        params["token"] = token
        params["lat"] = lat
        params["lng"] = long
        params["mood"] = mood
        params["next_token"] = nextToken
        params["auth"] = auth

        val encryParams = Encr.getParamsEncr(params)
        DilfApi.dilfService.browseNearby(encryParams, token, nextToken, mood, lat, long,auth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    { response ->
                        onSuccessApi(response,"nearByData")
                        if(refreshToken && response.data?.users !=null && response.data.users?.size!! >0){
                            Utils.paperWrite("nearByData",response.data.users!!)
                        }
                    },
                    { error ->
                        onError(error)
                    }
            )
    }
    fun mostPokedUsers(token: String){
        val params = HashMap<String,String>()
        params["token"]= token
        params["next_token"]= ""
    }

    /**
     * The most-viewed list is published as a WallEvent and stored under "MostViewed" when
     * refreshToken is true and the page is non-empty.
     */
    fun mostViewedUsersEndpoint(token: String, next_token: String, mood: String, auth: String,refreshToken:Boolean) {

        val lat = UserLocation.lastLocation?.latitude.toString()
        val long = UserLocation.lastLocation?.longitude.toString()

        val params = HashMap<String,String>()
        params["token"]= token
        params["next_token"]= next_token
        params["mood"] = mood
        params["lat"] = lat
        params["lng"] = long
        params["auth"]= auth

        val encryParams = Encr.getParamsEncr(params)
        DilfApi.dilfService.browseMostViewed(encryParams,token, next_token, mood, lat, long, auth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            onSuccess(response)

                            if(refreshToken && response.data?.users !=null && response.data.users?.size!! >0){
                                Utils.paperWrite("MostViewed",response.data.users!!)
                            }
                        },
                        { error ->
                            onError(error)
                        }
                )

    }


    /**
     * This method has no refreshToken parameter, so its results are only published and never
     * stored.
     */
    fun browseMostFavEndpoint(token: String,mood:String,nextToken: String,auth: String) {
        val lat = UserLocation.lastLocation?.latitude.toString()
        val long = UserLocation.lastLocation?.longitude.toString()
        val params = HashMap<String, String>()

        params["token"] = token
        params["mood"] = mood
        params["next_token"] = nextToken
        params["lat"] = lat
        params["lng"] = long
        params["auth"] = auth

        val encryParams = Encr.getParamsEncr(params)
        DilfApi.dilfService.browseMostFav(encryParams,token,nextToken,mood,lat, long, auth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    onSuccess(response)
                },
                { error ->
                    onError(error)
                }
            )
    }

    /**
     * Public callers always start with a retry count of 0, which allows one automatic retry.
     */
    fun discoverGroupsEndpoint(token: String, next_token: String, mood: String, auth: String) {
        discoverGroupsEndpoint(token, next_token, mood, auth, 0)
    }

    /**
     * Group discovery sends no location, only the token, paging token, mood and auth.
     */
    private fun discoverGroupsEndpoint(token: String, next_token: String, mood: String, auth: String, retryCount: Int) {
        val params = HashMap<String, String>()

        params["token"] = token
        params["next_token"] = next_token
        params["mood"] = mood
        params["auth"] = auth

        val encryParams = Encr.getParamsEncr(params)
        // Example: the first request fails with counter 0, so a retry is scheduled with retryCount
        // 1; if that also fails, counter is 1 and the error is published, so there are at most two
        // requests per public call.
        var counter = retryCount
        DilfApi.dilfService.discoverGroups(encryParams,token, next_token, mood, auth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            onSuccess(response)
                        },
                        { error ->
                            // The first failure is retried once after a second; later ones are reported
                            if (counter == 0) {
                                // postDelayed on the main looper waits 1000 ms and then starts a
                                // new request with fresh encrypted params; the failed subscription
                                // is not reused.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    discoverGroupsEndpoint(token, next_token, mood, auth, 1)
                                }, 1000)
                            } else {
                                onError(error)
                            }
                            // This only changes the local copy, because the retry receives the
                            // literal 1 rather than this counter.
                            counter++
                        }
                )
    }

    /**
     * Results are published as a WallEvent and, when refreshToken is true and the page is
     * non-empty, stored under "MostDilfd".
     */
    fun mostPokedEndpoint(token: String,next_token: String, mood:String, auth: String,refreshToken:Boolean) {
        val lat = UserLocation.lastLocation?.latitude.toString()
        val long = UserLocation.lastLocation?.longitude.toString()

        val params = HashMap<String, String>()
        params["token"] = token
        params["next_token"]= next_token
        params["mood"] = mood
        params["lat"] = lat
        params["lng"] = long
        params["auth"] = auth
        val encryParams = Encr.getParamsEncr(params)
        DilfApi.dilfService.browseMostPoked(encryParams,token, next_token, mood,lat, long, auth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            onSuccess(response)
                            if(refreshToken && response.data?.users !=null && response.data.users?.size!! >0){
                                Utils.paperWrite("MostDilfd",response.data.users!!)
                            }

                        },
                        { error ->
                            onError(error)
                        }

                )
    }

    /**
     * Every filter key is always present in the map, because each null or empty field is replaced
     * with "", so the encrypted string covers all fields even when they are unset.
     */
    fun filterSearch(token: String, filterModel: FilterModel,auth:String) {

        val params = HashMap<String,String>()
        params["token"]                = token
        params["username"]             = if(filterModel.username.isNullOrEmpty()) "" else filterModel.username
        params["min_age"]              = if (filterModel.min_age.isNullOrEmpty()) "" else filterModel.min_age
        params["max_age"]              = if(filterModel.max_age.isNullOrEmpty()) "" else filterModel.max_age
        params["body_height_min"]      = if(filterModel.body_height_min.isNullOrEmpty()) "" else filterModel.body_height_min
        params["body_height_max"]      = if(filterModel.body_height_max.isNullOrEmpty()) "" else filterModel.body_height_max
        params["body_weight_min"]      = if(filterModel.body_weight_min.isNullOrEmpty()) "" else filterModel.body_weight_min
        params["body_weight_max"]      = if(filterModel.body_weight_max.isNullOrEmpty()) "" else filterModel.body_weight_max
        params["sex_preferences"]      = if(filterModel.sex_preferences.isNullOrEmpty()) "" else filterModel.sex_preferences
        params["iam"]                  = if(filterModel.iam.isNullOrEmpty()) "" else filterModel.iam
        params["iaminto"]              = if(filterModel.iaminto.isNullOrEmpty()) "" else filterModel.iaminto
        params["fetish"]               = if(filterModel.fetish.isNullOrEmpty()) "" else filterModel.fetish
        params["body_hair"]            = if(filterModel.body_hair.isNullOrEmpty()) "" else filterModel.body_hair
        params["ethnicity"]            = if(filterModel.ethnicity.isNullOrEmpty()) "" else filterModel.ethnicity
        params["relationship_status"]  = if(filterModel.relationship_status.isNullOrEmpty()) "" else filterModel.relationship_status
        params["country"]              = if(filterModel.country.isNullOrEmpty()) "" else filterModel.country
        params["auth"] = auth
        // These assignments change the caller's FilterModel. Then the whole model, with auth, encr
        // and token added, is sent as the single request argument instead of separate fields.
        filterModel.auth = auth
        filterModel.encr = Encr.getParamsEncr(params)
        filterModel.token = token
        DilfApi.dilfService.userFilter(filterModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onSuccess(response) },
                        { error -> onError(error) }
                )

    }
     /**
      * The two !! assertions throw NullPointerException when the throwable or its extracted
      * message is null; the catch then prints the trace, and no ErrorEvent is published.
      */
     override fun onError(e: Throwable?) {
        try {
            val errorMessage = Utils.getMessageFromException(e!!)!!
            RxBus.publish(ErrorEvent(errorMessage))
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
    /**
     * These are two separate type checks: a UsersResponse becomes a WallEvent, a GroupResponse
     * becomes a GroupsEvent of its groups, and a false status becomes an ErrorEvent with the
     * server messages. Any other type is ignored.
     */
    override fun onSuccess(response: Any?) {
        if (response is UsersResponse) {
            if (response.status) {
                    RxBus.publish(WallEvent(response.data))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }

        }
        if (response is GroupResponse) {
            if (response.status) {
                RxBus.publish(GroupsEvent(response.data.groups))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }

        }
    }
    /**
     * Only a UsersResponse is handled; the apiName tag travels inside ProfileEventApi so
     * subscribers can tell the online feed from the nearby feed. Any other response type publishes
     * nothing.
     */
    fun onSuccessApi(response: Any?,apiName:String) {
        if (response is UsersResponse) {
            if (response.status) {
                    RxBus.publish(ProfileEventApi(response.data,apiName))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
    }


}
