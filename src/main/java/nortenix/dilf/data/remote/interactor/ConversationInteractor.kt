/*
 * Wraps the conversation, message and notification endpoints of DilfApi. Each public method puts
 * its arguments into a map, passes Encr.getParamsEncr of that map along with the same plain
 * values, runs the call on the io scheduler and handles the result on the Android main thread.
 * Every result goes to onSuccess, which checks the response type and its status flag and publishes
 * a matching event or an ErrorEvent on RxBus, while failures go to onError. Callers get no return
 * value and must listen on RxBus for the outcome.
 */
package nortenix.dilf.data.remote.interactor

import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.ConversationEvent
import nortenix.dilf.domain.event.ConversationUnreadEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.MessageEvent
import nortenix.dilf.domain.event.SendMessageEvent
import nortenix.dilf.domain.event.SendNotificationEvent
import nortenix.dilf.domain.request.SendMessageRequest
import nortenix.dilf.domain.response.ConversationResponse
import nortenix.dilf.domain.response.ConversationResponseUnread
import nortenix.dilf.domain.response.MessageResponse
import nortenix.dilf.domain.response.NotificationResponse
import nortenix.dilf.domain.response.SendMessageResponse
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A single shared instance whose onSuccess and onError, overriding BaseInteractor, receive the
 * result of every subscription below.
 */
object ConversationInteractor : BaseInteractor() {
    fun userConversations(token: String, auth: String) {
        // The map holds the same values that are also sent as separate arguments, and
        // Encr.getParamsEncr turns it into the single string passed first to the service call.
        val encrBodySend: MutableMap<String, String> = HashMap<String, String>()
        encrBodySend["token"] = token
        encrBodySend["auth"] = auth

        // With subscribeOn(io) and observeOn(mainThread), the network work runs off the UI thread
        // while onSuccess and onError run on the main thread.
        DilfApi.dilfService.getConversations(
            Encr.getParamsEncr(encrBodySend),
            token, auth
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { ConversationInteractor.onSuccess(it) },
                { ConversationInteractor.onError(it) }
            )
    }

    /**
     * onSuccess publishes only for the five response types it checks, so a result of any other
     * type produces no event at all.
     */
    fun userConversationsDelete(token: String, auth: String, room_id :String) {
        val encrBodySend: MutableMap<String, String> = HashMap<String, String>()
        encrBodySend["token"] = token
        encrBodySend["auth"] = auth
        encrBodySend["room_id"] = room_id

        DilfApi.dilfService.deleteConversations(
            Encr.getParamsEncr(encrBodySend),
            token, auth, room_id
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSuccess(it) },
                { onError(it) }
            )
    }


    /**
     * A ConversationResponseUnread result becomes a ConversationUnreadEvent carrying only the
     * total unread count.
     */
    fun userConversationsUnread(token: String, auth: String) {
        val encrBodySend: MutableMap<String, String> = HashMap<String, String>()
        encrBodySend["token"] = token
        encrBodySend["auth"] = auth

        DilfApi.dilfService.getConversationsUnread(
            Encr.getParamsEncr(encrBodySend),
            token, auth
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { ConversationInteractor.onSuccess(it) },
                { ConversationInteractor.onError(it) })
    }


    /**
     * Unlike the list calls, user_id is part of both the encrypted map and the plain arguments.
     */
    fun userConversationDetail(token: String, auth: String, userId: String) {
        val encrBodySend: MutableMap<String, String> = HashMap<String, String>()
        encrBodySend["token"] = token
        encrBodySend["auth"] = auth
        encrBodySend["user_id"] = userId

        DilfApi.dilfService.getConversationDetail(
            Encr.getParamsEncr(encrBodySend),
            token, auth, userId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { ConversationInteractor.onSuccess(it) },
                { ConversationInteractor.onError(it) }
            )
    }



    /**
     * Here the plain values and the encrypted string travel together in one SendMessageRequest
     * body instead of as separate arguments, and the message text is part of the encrypted map.
     */
    fun sendChatMessage(token: String, auth: String, userId: String, message: String) {
        val encrBodySend: MutableMap<String, String> = HashMap<String, String>()
        encrBodySend["token"] = token
        encrBodySend["auth"] = auth
        encrBodySend["user_id"] = userId
        encrBodySend["message"] = message

        DilfApi.dilfService.sendMessage(
            SendMessageRequest(
                token,
                auth,
                message,
                userId,
                Encr.getParamsEncr(encrBodySend)
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { ConversationInteractor.onSuccess(it) },
                { ConversationInteractor.onError(it) }
            )
    }


    /**
     * Each text value is wrapped as a form part, and the encrypted string covers token, auth and
     * user_id but not the media part itself.
     */
    fun sendChatMedia(token: String, auth: String, userId: String, part: MultipartBody.Part) {
        val encrBodySend: MutableMap<String, String> = HashMap<String, String>()
        encrBodySend["token"] = token
        encrBodySend["auth"] = auth
        encrBodySend["user_id"] = userId

        DilfApi.dilfService.sendChatMedia(
            createPartFromString(token),
            createPartFromString(auth),
            createPartFromString(userId),
            createPartFromString(Encr.getParamsEncr(encrBodySend)),
            part
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { ConversationInteractor.onSuccess(it) },
                { ConversationInteractor.onError(it) }
            )
    }


    fun userNotification(token: String, auth: String, userId: String) {
        val encrBodySend: MutableMap<String, String> = HashMap<String, String>()
        encrBodySend["token"] = token
        encrBodySend["auth"] = auth
        // next_token is an empty string here and in the call below, so the map and the plain
        // argument carry the same value.
        encrBodySend["next_token"] = ""
        encrBodySend["user_id"] = userId

        DilfApi.dilfService.getUserNotification(
            Encr.getParamsEncr(encrBodySend),
            token, auth, "", userId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { ConversationInteractor.onSuccess(it) },
                { ConversationInteractor.onError(it) })
    }


    /**
     * Builds a form-data RequestBody from a plain string so it can sit beside the media part in
     * the multipart call.
     */
    private fun createPartFromString(descriptionString: String): RequestBody {
        return RequestBody.create(MultipartBody.FORM, descriptionString)
    }


    /**
     * Picks the event by the runtime type of the response. A status of false publishes an
     * ErrorEvent with the server messages, and a null or unmatched response falls through every
     * branch and publishes nothing.
     */
    override fun onSuccess(response: Any?) {
        if (response is ConversationResponse) {
            if (response.status) {
                // A successful conversation list carries both the conversations and the total
                // unread count, so one event can refresh the list and a badge.
                RxBus.publish(
                    ConversationEvent(
                        response.data.conversations,
                        response.data.total_unread_count
                    )
                )
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        } else if (response is ConversationResponseUnread) {
            if (response.status) {
                RxBus.publish(ConversationUnreadEvent(response.data.total_unread_count))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
        else if (response is MessageResponse) {
            if (response.status) {
                RxBus.publish(MessageEvent(response.data.conversations))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }

        else if (response is SendMessageResponse) {
            if (response.status) {
                RxBus.publish(SendMessageEvent(response.data.conversation))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        } else if (response is NotificationResponse) {
            if (response.status) {
                RxBus.publish(SendNotificationEvent(response.data.notifications))
            } else {
                RxBus.publish(ErrorEvent(response.messages))
            }
        }
    }

    /**
     * Transport and parsing failures become the same ErrorEvent type as a server-side status of
     * false, with the text taken from Utils.getMessageFromException.
     */
    override fun onError(e: Throwable?) {
        RxBus.publish(ErrorEvent(Utils.getMessageFromException(e)))
    }
}
