/*
 * Sends guest account requests (device registration, email and Facebook login, email check,
 * password reset and registration with a photo) to DilfApi.dilfService and turns each reply into
 * an event on RxBus. Each public method gathers its fields, passes the same fields in a map to
 * Encr.getParamsEncr and sends that result along with them. The call runs on the io scheduler and
 * its result is delivered on the Android main thread. Replies go to onSuccess, which checks the
 * response type and its status flag; thrown errors go to onError or onErrorLogin. The methods
 * return nothing, so callers get results only by subscribing to RxBus.
 */
package nortenix.dilf.data.remote.interactor

import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.DeviceRegisterEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.FacebookEvent
import nortenix.dilf.domain.event.ForgotPaswordEvent
import nortenix.dilf.domain.event.LoginEvent
import nortenix.dilf.domain.event.RegisterCheckEmailEvent
import nortenix.dilf.domain.event.RegisterEvent
import nortenix.dilf.domain.request.DeviceRegisterRequest
import nortenix.dilf.domain.request.LoginRequest
import nortenix.dilf.domain.request.RegisterCheckEmailRequest
import nortenix.dilf.domain.response.DeviceRegisterResponse
import nortenix.dilf.domain.response.FacebookResponse
import nortenix.dilf.domain.response.ForgotPaswordResponse
import nortenix.dilf.domain.response.LoginResponse
import nortenix.dilf.domain.response.RegisterCheckEmailResponse
import nortenix.dilf.domain.response.RegisterResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils

import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Singleton with no fields of its own; each call is an independent subscription, so events from
 * overlapping requests reach RxBus in the order their replies arrive.
 */
object GuestInteractor : BaseInteractor() {

    /**
     * Sends the request exactly as given, with no Encr value added; a successful reply publishes
     * the device token.
     */
    fun deviceRegister(deviceRegisterRequest: DeviceRegisterRequest) {
        DilfApi
                .dilfService
                .deviceRegister(deviceRegisterRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * The map keys and values mirror the LoginRequest fields, so the Encr value is computed over
     * exactly what is sent; failures go to onErrorLogin rather than onError.
     */
    fun login(email: String, password: String, token: String) {
        val map = HashMap<String, String>()
        map.put("email", email)
        map.put("password", password)
        map.put("token", token)
        DilfApi
                .dilfService
                .login(LoginRequest(email, password, token, Encr.getParamsEncr(map)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onErrorLogin(it) })
    }

    /**
     * The service takes token before accessToken, the reverse of this method's parameter order.
     */
    fun loginWithFacebook(accessToken: String, token: String) {
        val map = HashMap<String, String>()
        map.put("accessToken", accessToken)
        map.put("token", token)
        DilfApi
                .dilfService
                .loginWithFacebook(token, accessToken, Encr.getParamsEncr(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * Built like login, but a failed call goes to onError.
     */
    fun registerCheckEmail(email: String, password: String, token: String) {
        val map = HashMap<String, String>()
        map.put("email", email)
        map.put("password", password)
        map.put("token", token)
        DilfApi
                .dilfService
                .registerCheckEmail(RegisterCheckEmailRequest(email, password, token, Encr.getParamsEncr(map)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onError(it) })

    }

    /**
     * The service takes token before email, the reverse of this method's parameter order.
     */
    fun forgotPassword(email:String,token:String){
        val map = HashMap<String, String>()
        map.put("email", email)
        map.put("token", token)
        DilfApi
                .dilfService
                .forgotPassword(token, email, Encr.getParamsEncr(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * The map uses the keys birth_year and fb_token, while each field is also sent as its own form
     * part in the order token, email, password, username, birth_year, country, fbToken, then the
     * Encr value, and finally the photo part.
     */
    fun registerUser(email:String,password:String,token:String,username:String,birth_year:String,country:String,fbToken:String,part:MultipartBody.Part) {
        val map = HashMap<String, String>()
        map.put("token", token)
        map.put("email", email)
        map.put("password", password)
        map.put("username", username)
        map.put("birth_year", birth_year)
        map.put("fb_token", fbToken)
        map.put("country", country)
        DilfApi
                .dilfService
                .registerWithPhoto(createPartFromString(token)
                        , createPartFromString(email)
                        , createPartFromString(password)
                        , createPartFromString(username)
                        , createPartFromString(birth_year)
                        , createPartFromString(country)
                        , createPartFromString(fbToken)
                        , createPartFromString(Encr.getParamsEncr(map))
                        , part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onError(it) })

    }

    /**
     * Wraps a plain string as a multipart/form-data body so that registerWithPhoto can send text
     * fields beside the file part.
     */
    private fun createPartFromString(descriptionString:String):RequestBody {
        return RequestBody.create(MultipartBody.FORM, descriptionString)
    }

    /**
     * Converts any thrown error, including a null one, into a message through Utils and publishes
     * it as an ErrorEvent.
     */
    override fun onError(e: Throwable?) {
        var messageFromException = Utils.getMessageFromException(e)
        RxBus.publish(ErrorEvent(messageFromException))
    }

    /**
     * Login failures come here instead of onError; it publishes the same kind of ErrorEvent.
     */
    fun onErrorLogin(e:Throwable?) {
        var messageFromException = Utils.getMessageFromException(e)
        RxBus.publish(ErrorEvent(messageFromException))
    }

    /**
     * Dispatches on the runtime type of the reply; a true status publishes the matching event and
     * a false one publishes an ErrorEvent with the server messages. A null reply or any type not
     * listed here publishes nothing.
     */
    override fun onSuccess(response: Any?) {
        if (response is DeviceRegisterResponse) {
            if (response.status) {
                RxBus.publish(DeviceRegisterEvent(response.data.token))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        } else if (response is LoginResponse) {
            if (response.status) {
                RxBus.publish(LoginEvent(response.data.user, response.data.auth, response.data.chat))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        } else if (response is RegisterCheckEmailResponse) {
            if (response.status) {
                // The event carries the status flag, which is always true in this branch.
                RxBus.publish(RegisterCheckEmailEvent(response.status))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        } else if (response is FacebookResponse) {
            if (response.status) {
                RxBus.publish(FacebookEvent(response.data))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        } else if (response is RegisterResponse) {
            if (response.status) {
                RxBus.publish(RegisterEvent(response.data))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        } else if (response is ForgotPaswordResponse) {
            if (response.status) {
                RxBus.publish(ForgotPaswordEvent(response.data.message))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
    }
}
