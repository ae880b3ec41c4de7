/*
 * Sends a purchase record (status, expiry date, product) to the remote service and reports the
 * result as an event on RxBus. paymentPay builds a map of the sent values, derives an extra
 * parameter from it with Encr.getParamsEncr, and passes everything in a PaymentRequest. The call
 * runs on the io scheduler and finishes on the main thread in onSuccess. That method turns the
 * response into an EventsEvent, a PaymentEvent or an ErrorEvent.
 */
package nortenix.dilf.data.remote.interactor

import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.EventsEvent
import nortenix.dilf.domain.event.PaymentEvent
import nortenix.dilf.domain.request.PaymentRequest
import nortenix.dilf.domain.response.EventsResponse
import nortenix.dilf.domain.response.PaymentResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object PaymentInteractor : BaseInteractor() {
    fun paymentPay(
        token: String,
        auth: String,
        status: String,
        expired_date: String,
        product: String
    ) {
        // The map holds the same five values that go into the request, so the derived parameter
        // reflects exactly what is sent.
        var map: HashMap<String, String> = HashMap()
        map.put("token", token)
        map.put("auth", auth)
        map.put("status", status)
        map.put("product", product)
        map.put("expired_date", expired_date)

        // PaymentRequest is built positionally, with the derived parameter placed between status
        // and expired_date.
        DilfApi.dilfService
            .payment(
                PaymentRequest(
                    token, auth,
                    status,
                    Encr.getParamsEncr(map),
                    expired_date, product
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it as Any) }, { onError(it) })
    }

    /**
     * Only EventsResponse and PaymentResponse publish anything. A false status publishes the
     * server messages as an ErrorEvent, and any other type is ignored.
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
     * Failures publish nothing, so listeners get no ErrorEvent when the payment call itself fails.
     */
    override fun onError(e: Throwable?) {
    }
}
