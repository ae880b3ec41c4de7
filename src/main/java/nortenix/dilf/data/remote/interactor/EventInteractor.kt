/*
 * Runs the event-related network calls and reports their results only through RxBus, since no
 * method returns anything. Each request method puts its fields into a map, passes that map to
 * Encr.getParamsEncr, and sends the result with the same fields to the API. It subscribes on the
 * io scheduler and observes on the Android main thread, so onSuccess and onError run on the main
 * thread. onSuccess checks the response's runtime type and status flag. It then publishes either a
 * typed event or an ErrorEvent built from the response messages.
 */
package nortenix.dilf.data.remote.interactor

import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.EventAction
import nortenix.dilf.domain.event.EventUsersEvent
import nortenix.dilf.domain.event.EventsEvent
import nortenix.dilf.domain.model.UserLocation
import nortenix.dilf.domain.request.JoinRequest
import nortenix.dilf.domain.response.EventResponse
import nortenix.dilf.domain.response.EventUsersResponse
import nortenix.dilf.domain.response.EventsJointResponse
import nortenix.dilf.domain.response.EventsResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * As an object it is a single shared instance that holds no fields of its own, so overlapping
 * calls run as separate subscriptions.
 */
object EventInteractor: BaseInteractor() {

    fun eventListEndpoint(token : String, type : String, auth : String) {

        // "null" is sent when no location is known yet
        val lat = UserLocation.lastLocation?.latitude.toString()
        val lng = UserLocation.lastLocation?.longitude.toString()

        // The map keys and values match the arguments passed one by one to eventList, so the value
        // from Encr.getParamsEncr is built from exactly the fields being sent, "null" coordinates
        // included.
        val params = HashMap<String,String>()
        params.put("token",token)
        params.put("type",type)
        params.put("lat",lat)
        params.put("lng",lng)
        params.put("auth",auth)

        // Because of the safe-call chain, if eventList returns null then nothing is subscribed, no
        // request runs and neither callback fires, so no bus message appears. The same holds for
        // every endpoint below.
        DilfApi.dilfService.eventList(Encr.getParamsEncr(params),token, type, lat, lng, auth)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                Action1<EventsResponse> { res ->
                    onSuccess(res)
                },
                Action1<Throwable> { error ->
                    onError(error)
                }
            )
    }

    fun eventDetailEndpoint(token : String, id : String, auth : String) {

        val params = HashMap<String,String>()
        params.put("token",token)
        params.put("id",id)
        params.put("auth",auth)

        DilfApi.dilfService.getEventDetail(Encr.getParamsEncr(params),token, id, auth)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                Action1<EventResponse> { res ->
                    onSuccess(res)
                },
                Action1<Throwable> { error ->
                    onError(error)
                }
            )

    }

    fun eventUsersEndpoint(token : String, id : String, auth : String, next_token: String) {

        val params = HashMap<String,String>()
        params.put("token",token)
        params.put("id",id)
        params.put("auth",auth)
        // next_token goes into the map like the other fields, so it is part of the Encr value even
        // when an empty string is passed.
        params.put("next_token", next_token)

        DilfApi.dilfService.getEventUsers(Encr.getParamsEncr(params),token,id,auth, next_token)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                Action1<EventUsersResponse> { res ->
                    onSuccess(res)
                },
                Action1<Throwable> { error ->
                    onError(error)
                }
            )
    }

    fun joinEvent(token : String, auth : String, id : String) {

        val params = HashMap<String,String>()
        params.put("token" , token)
        params.put("auth" , auth)
        params.put("id" , id)

        // Unlike the three endpoints above, the fields and the Encr value travel together inside
        // one JoinRequest, in the order token, auth, id.
        DilfApi.dilfService.joinEventV1(JoinRequest(token, auth, id, Encr.getParamsEncr(params)))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                Action1<EventsJointResponse> { res ->
                    onSuccess(res)
                },
                Action1<Throwable> { error ->
                    onError(error)
                }
            )
    }

    fun leaveEvent(token : String, auth : String, id : String) {

        val params = HashMap<String,String>()
        params.put("token" , token)
        params.put("auth" , auth)
        params.put("id" , id)

        // The request body and response type are the same as in joinEvent, so subscribers to the
        // bus cannot tell a leave result from a join result.
        DilfApi.dilfService.leaveEventV1(JoinRequest(token, auth, id, Encr.getParamsEncr(params)))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                Action1<EventsJointResponse> { res ->
                    onSuccess(res)
                },
                Action1<Throwable> { error ->
                    onError(error)
                }
            )
    }

    /**
     * Failures, such as a network or parsing error, are published as an ErrorEvent.
     */
    override fun onError(e: Throwable?) {
        RxBus.publish(ErrorEvent(Utils.getMessageFromException(e)))
    }

    /**
     * A null response, or one of any type not checked below, publishes nothing at all. For
     * example, an EventsResponse with status false publishes ErrorEvent(response.messages) and no
     * EventsEvent.
     */
    override fun onSuccess(response: Any?) {
        if (response is EventsResponse){
            if (response.status){
                RxBus.publish(EventsEvent(response.data.events))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }

        if (response is EventResponse){
            if (response.status){
                RxBus.publish(EventAction(response.data.event))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }

        }

        if (response is EventUsersResponse){
            if (response.status){
                // The whole data object is wrapped here, unlike the lists branch above, which
                // wraps only data.events.
                RxBus.publish(EventUsersEvent(response.data))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }

        }

        if (response is EventsJointResponse){
            if (response.status){
                // The response itself is published, not wrapped, so listeners must subscribe to
                // EventsJointResponse directly.
                RxBus.publish(response)
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }

        }
    }

}
