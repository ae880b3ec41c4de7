/*
 * Fetches several paged user lists and sends profile updates to the remote API, turning each
 * result into an event on RxBus instead of returning it. Every list call builds the same
 * five-entry parameter map, passes it to Encr.getParamsEncr, and sends that value together with
 * the same parameters as separate arguments. Requests run on the IO scheduler and their results
 * arrive on the Android main thread, so every event is published from the main thread. On a
 * refresh, a non-empty list is also written to Paper storage under a fixed key.
 */
package nortenix.dilf.data.remote.interactor

import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.ProfileEvent
import nortenix.dilf.domain.event.ProfileEventApi
import nortenix.dilf.domain.event.UpdateEvent
import nortenix.dilf.domain.model.ProfileUpdateModel
import nortenix.dilf.domain.model.UserLocation
import nortenix.dilf.domain.response.UserDetailResponse
import nortenix.dilf.domain.response.UsersResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Singleton, so every caller shares these handlers; it holds no state between calls, and all
 * results travel through RxBus.
 */
object ProfileInteractor : BaseInteractor() {

    /**
     * Loads one page of the poke list; next_token selects the page, and refreshToken marks a
     * first-page reload whose result should replace the cached copy.
     */
    fun userBrowsePokeEndpoint(token: String, next_token: String, auth: String, refreshToken: Boolean) {
        // With no last location, the safe call yields null and toString() turns it into the
        // literal text "null", so lat and lng are never Kotlin null.
        val lat: String = UserLocation.lastLocation?.latitude.toString()
        val lng: String = UserLocation.lastLocation?.longitude.toString()

        // These five entries must match the separate arguments passed to userBrowsePoke below,
        // because the value from Encr.getParamsEncr is built from this map alone.
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["next_token"] = next_token
        map["auth"] = auth
        map["lat"] = lat
        map["lng"] = lng

        DilfApi.dilfService.userBrowsePoke(Encr.getParamsEncr(map), next_token, token, auth, lat, lng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Tagging with "DILFSData", the same string as the cache key, lets subscribers
                    // tell this list apart from the other lists that also arrive as
                    // ProfileEventApi.
                    onSuccessApi(it, "DILFSData")

                    // Only refreshed pages are cached, so a later page never overwrites the first
                    // one. An empty or null list skips the write and leaves the earlier cache in
                    // place.
                    if (refreshToken) {
                        // Cache the list, one user per picture
                        if (it.data.users != null && it.data.users.size > 0)
                            // distinctBy keeps the first user for each pic value, so for users
                            // with pics A, B, A the cache stores two entries.
                            Utils.paperWrite("DILFSData", it.data.users.distinctBy { it.pic })
                    }
                }, { onError(it) })

    }

    /**
     * Works like userBrowsePokeEndpoint but calls userBrowsePoked and uses "DILFDData" as both the
     * event tag and the cache key.
     */
    fun userBrowsePokedEndpoint(token: String, next_token: String, auth: String, refreshToken: Boolean) {
        val lat: String = UserLocation.lastLocation?.latitude.toString()
        val lng: String = UserLocation.lastLocation?.longitude.toString()

        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["next_token"] = next_token
        map["auth"] = auth
        map["lat"] = lat
        map["lng"] = lng

        DilfApi.dilfService.userBrowsePoked(Encr.getParamsEncr(map), next_token, token, auth, lat, lng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccessApi(it, "DILFDData")

                    if (refreshToken) {
                        // Cache the list, one user per picture
                        if (it.data.users != null && it.data.users.size > 0)
                            Utils.paperWrite("DILFDData", it.data.users.distinctBy { it.pic })
                    }
                }, { onError(it) })

    }

    /**
     * Works like userBrowsePokeEndpoint for the profileViewers call, with "ViewersData" as both
     * tag and cache key.
     */
    fun profileViewers(token: String, next_token: String, auth: String, refreshToken: Boolean) {
        val lat: String = UserLocation.lastLocation?.latitude.toString()
        val lng: String = UserLocation.lastLocation?.longitude.toString()

        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["next_token"] = next_token
        map["auth"] = auth
        map["lat"] = lat
        map["lng"] = lng

        DilfApi.dilfService.profileViewers(Encr.getParamsEncr(map), next_token, token, auth, lat, lng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccessApi(it, "ViewersData")

                    if (refreshToken) {
                        // Cache the list, one user per picture
                        if (it.data.users != null && it.data.users.size > 0)
                            Utils.paperWrite("ViewersData", it.data.users.distinctBy { it.pic })
                    }
                }, { onError(it) })

    }

    /**
     * Works like userBrowsePokeEndpoint for the profileViewed call, with "ViewedData" as both tag
     * and cache key.
     */
    fun profileViewed(token: String, next_token: String, auth: String, refreshToken: Boolean) {
        val lat: String = UserLocation.lastLocation?.latitude.toString()
        val lng: String = UserLocation.lastLocation?.longitude.toString()

        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["next_token"] = next_token
        map["auth"] = auth
        map["lat"] = lat
        map["lng"] = lng

        DilfApi.dilfService.profileViewed(Encr.getParamsEncr(map), next_token, token, auth, lat, lng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccessApi(it, "ViewedData")

                    if (refreshToken) {
                        // Cache the list, one user per picture
                        if (it.data.users != null && it.data.users.size > 0)
                            Utils.paperWrite("ViewedData", it.data.users.distinctBy { it.pic })
                    }
                }, { onError(it) })
    }

    /**
     * Unlike the other list calls, this one reports through onSuccess, so it publishes an untagged
     * ProfileEvent. It also caches the users under "Favorites" without removing duplicate pics.
     */
    fun profileFavorite(token: String, next_token: String, auth: String, refreshToken: Boolean) {
        val lat: String = UserLocation.lastLocation?.latitude.toString()
        val lng: String = UserLocation.lastLocation?.longitude.toString()

        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["next_token"] = next_token
        map["auth"] = auth
        map["lat"] = lat
        map["lng"] = lng
        DilfApi.dilfService.profileFavorite(Encr.getParamsEncr(map), next_token, token, auth, lat, lng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)

                    if (refreshToken) {
                        // Cache the list
                        if (it.data.users != null && it.data.users.size > 0)
                            Utils.paperWrite("Favorites", it.data.users)
                    }
                }, { onError(it) })
    }

    /**
     * Sends the whole ProfileUpdateModel as the request body after setting its encr and token
     * fields, so the caller's model object is changed in place.
     */
    fun updateProfile(token: String, filterModel: ProfileUpdateModel) {
        val map: HashMap<String, String> = HashMap()
        map["token"] = token
        map["auth"] = filterModel.auth
        // Each field that is null or empty goes into the map as "". A null entry would otherwise
        // end up in the map, which takes only non-null String values.
        filterModel.email.let { map["email"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.username.let { map["username"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.birth_year.let { map["birth_year"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.body_height.let { map["body_height"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.body_weight.let { map["body_weight"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.sex_preferences.let { map["sex_preferences"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.iam.let { map["iam"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.iaminto.let { map["iaminto"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.fetish.let { map["fetish"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.body_hair.let { map["body_hair"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.ethnicity.let { map["ethnicity"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.relationship_status.let { map["relationship_status"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.whatido.let { map["whatido"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.aboutme.let { map["aboutme"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.what_i_am_looking_for.let { map["what_i_am_looking_for"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.facebook.let { map["facebook"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.twitter.let { map["twitter"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.instagram.let { map["instagram"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.snapchat.let { map["snapchat"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.homepage.let { map["homepage"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.psn.let { map["psn"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.xbox_live.let { map["xbox_live"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.hotcigarmen.let { map["hotcigarmen"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.daddyissues.let { map["daddyissues"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.fullfetish.let { map["fullfetish"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.safety_practices.let { map["safety_practices"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.iamopento.let { map["iamopento"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.country.let { map["country"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.city.let { map["city"] = if (it.isNullOrEmpty()) "" else it }
        filterModel.partner_id.let { map["partner_id"] = if (it.isNullOrEmpty()) "" else it }
        // Must run after every map entry has been set, since encr covers only what is in the map
        // at this point. A field added to the request later also needs its own map line above.
        filterModel.encr = Encr.getParamsEncr(map)
        filterModel.token = token

        DilfApi.dilfService.updateProfile(filterModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * If the throwable or its extracted message is null, the !! throws a NullPointerException. The
     * catch handles it, so no ErrorEvent is published in that case.
     */
    override fun onError(e: Throwable?) {
        try {
            val msg = Utils.getMessageFromException(e!!)
            RxBus.publish(ErrorEvent(msg!!))
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }
    }

    /**
     * Picks the event by response type. UsersResponse becomes ProfileEvent with the list data, and
     * UserDetailResponse becomes UpdateEvent with the single user. Any other type publishes
     * nothing. A false status publishes the server messages as an ErrorEvent.
     */
    override fun onSuccess(response: Any?) {
        if (response is UsersResponse) {
            if (response.status) {
                RxBus.publish(ProfileEvent(response.data))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }

        if (response is UserDetailResponse) {
            if (response.status) {
                RxBus.publish(UpdateEvent(response.data.user))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
    }

    /**
     * Handles only UsersResponse, adding apiName so several list screens can share
     * ProfileEventApi. Any other response type is dropped silently.
     */
    fun onSuccessApi(response: Any?, apiName: String) {
        if (response is UsersResponse) {
            if (response.status) {
                RxBus.publish(ProfileEventApi(response.data, apiName))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
    }
}
