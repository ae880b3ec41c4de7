/*
 * Notifies the remote service when a video call with another user starts or ends, and reports
 * responses on RxBus. Both request methods build a map of token, auth and user_id and derive an
 * extra parameter from it with Encr.getParamsEncr. They call the service on the io scheduler and
 * handle the result on the main thread. onSuccess publishes events only for EventsResponse or
 * PaymentResponse. onError always publishes an ErrorEvent.
 */
package nortenix.dilf.data.remote.interactor

import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.EventsEvent
import nortenix.dilf.domain.event.PaymentEvent
import nortenix.dilf.domain.response.EventsResponse
import nortenix.dilf.domain.response.PaymentResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object VideoChatInteractor : BaseInteractor() {
    fun userVideoCallStart(token: String, auth: String, user_id: String) {
        // The derived parameter is computed from these three values, so they must match the
        // arguments passed to the service.
        var map: HashMap<String, String> = HashMap()
        map.put("token", token)
        map.put("auth", auth)
        map.put("user_id", user_id)

        // Arguments are positional: the derived parameter comes before user_id, unlike the map
        // order.
        DilfApi.dilfService
            .userVideoCallStart(token, auth, Encr.getParamsEncr(map), user_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    fun userVideoCallEnd(token: String, auth: String, user_id: String) {
        var map: HashMap<String, String> = HashMap()
        map.put("token", token)
        map.put("auth", auth)
        map.put("user_id", user_id)

        DilfApi.dilfService
            .userVideoCallEnd(token, auth, Encr.getParamsEncr(map), user_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * A response of any type other than these two, including null, publishes nothing. A false
     * status publishes the server messages as an ErrorEvent.
     */
    override fun onSuccess(response: Any?) {
        if (response is EventsResponse) {
            if (response.status) {
                RxBus.publish(EventsEvent(response.data.events))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
        if (response is PaymentResponse) {
            if (response.status) {
                RxBus.publish(PaymentEvent(response.data.payment))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
    }

    /**
     * Every failed call becomes an ErrorEvent with the message Utils extracts from the throwable.
     */
    override fun onError(e: Throwable?) {
        RxBus.publish(ErrorEvent(Utils.getMessageFromException(e)))
    }
}
