/*
 * Loads the signed-in user's notifications and shows them in a list, then reacts to taps by
 * opening the app's store page or the sender's profile. onFragmentStarted calls sendRequest, which
 * reads token, auth and userId from preferences and sends the user to pre-registration or a login
 * dialog when they are missing. Otherwise it starts the request through ConversationInteractor and
 * subscribes to the bus. The result comes back as a SendNotificationEvent that is bound to the
 * RecyclerView, and an ErrorEvent shows a snackbar. The token and auth fields set by sendRequest
 * are read later by getReceivedAlbumUser.
 */
package nortenix.dilf.ui.home.notificatios

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.ConversationInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.SendNotificationEvent
import nortenix.dilf.domain.model.Notifications
import nortenix.dilf.domain.response.UserDetailResponse
import nortenix.dilf.listener.NotificationClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.util.Encr
import nortenix.dilf.util.Log
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.get
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set
import nortenix.dilf.util.showSnackBar
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class NotificationFragment : BaseFragment(), NotificationClickListener {


    override fun listenBus() {
        // sendRequest runs this too, so what an earlier call subscribed is released first.
        subscriptions.clear()
        subscriptions.add(RxBus.listen(SendNotificationEvent::class.java).subscribe(object : rx.functions.Action1<SendNotificationEvent> {
            override fun call(t: SendNotificationEvent) {
                hideProgress2()
                baseActivity?.let {
                    // view!! throws if the fragment has no view, and a missing RecyclerView ends
                    // the handler without changing the list.
                    if (view!!.findViewById<RecyclerView>(R.id.rvNotifications) == null) {
                        return
                    }

                    // Items of type "message" are dropped, so five notifications with two messages
                    // among them give three rows.
                    val data = t.notifications.filter { it.data.notification_type != "message" }

                    // Each event builds a new layout manager and adapter, replacing whatever the
                    // list showed before.
                    val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                    if (view!!.findViewById<RecyclerView>(R.id.rvNotifications) != null) {
                        view!!.findViewById<RecyclerView>(R.id.rvNotifications).layoutManager = layoutManager

                        val adapter = NotificationAdapter(data, context)
                        // The fragment itself receives item taps through onNotificationClicked.
                        adapter.setOnItemSelected(this@NotificationFragment)
                        view!!.findViewById<RecyclerView>(R.id.rvNotifications).adapter = adapter
                    }
                }
            }
        }))
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe(object : rx.functions.Action1<ErrorEvent> {
            override fun call(t: ErrorEvent) {
                hideProgress2()
                baseActivity?.let {
                    it.showSnackBar(t.errorMessage)
                }
            }
        }))
    }

    override fun onFragmentStarted() {
        sendRequest(true)
    }

    fun sendRequest(showProgress: Boolean) {
        if (baseActivity == null) {
            return
        }

        // The token is checked before auth, so a missing or empty token leads to pre-registration
        // even when auth is also absent.
        val auth = baseActivity!!.prefs().get<String>("auth", null)
        token = baseActivity!!.prefs().get<String>("token", null)

        if (token == null || token!!.isEmpty()) {
            PreRegisterActivity.start(activity)
            return
        }

        // Only a null auth opens the login dialog; an empty auth string goes on to the request.
        if (auth == null) {
            LoginFragment.newInstance()
                    .show(
                        requireActivity().supportFragmentManager,
                        LoginFragment::class.simpleName
                    )
            return
        }
        // Kept in the field so that getReceivedAlbumUser can reuse it after a tap.
        this.auth = auth

        var userId:Int?=null

        try{
            // An absent key yields -1, which is then sent to the server as the string "-1".
            userId = baseActivity!!.prefs().get("userId", -1)
        }catch (ex:ClassCastException){
            // userId was stored as a String; store it again as an Int
            println("cast exception error")
            // The !! throws if no string is stored, and toInt throws on text that is not a number.
            baseActivity!!.prefs().set("userId",baseActivity!!.prefs().get<String>("userId", null)!!.toInt())
            userId = baseActivity!!.prefs().get("userId", -1)
        }



        // onFragmentStarted passes true, so the first load shows the progress indicator, which the
        // bus handlers hide again.
        if (showProgress) {
            showProgress2()
        }

        // The result is not returned here; it is picked up by the bus subscriptions made in
        // listenBus.
        ConversationInteractor.userNotification(token!!, auth, userId.toString())

        listenBus()
    }

    override fun onResume() {
        super.onResume()
        println("notification fragment : onresume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        println("notification fragment : onViewCreated")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_notifications, container, false)

        println("notification fragment : onCreateView")

        return view
    }

    override fun onStop() {
        super.onStop()
        println("notification fragment : onStop")
    }

    override fun onStart() {
        super.onStart()
        println("notification fragment : onStart")
    }

    override fun onNotificationClicked(notification: Notifications) {
        Log.v("Notifications", notification.toString())
        // An "update" notification opens this app's own store listing, and every other type opens
        // the sender's profile.
        if (notification.data.notification_type == "update") {
            val context = requireActivity()
            val appPackageName = context.packageName
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: android.content.ActivityNotFoundException) {
                // Used when no installed app handles the market: scheme, so the listing opens in a
                // browser.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }

        } else if (notification.data.notification_type != "update") {
            getReceivedAlbumUser(notification)
        }
    }

    fun getReceivedAlbumUser(notification: Notifications) {
        // Throws if sendRequest never stored a token, so taps depend on a completed sendRequest.
        token!!

        if (auth == null)
            return

        // The user_id comes from the notification's sender, not from the signed-in user.
        val params = hashMapOf(
                Pair("token", token!!),
                Pair("auth", auth!!),
                Pair("user_id", notification.sender_user.id.toString())
        )

        showProgress2()

        // The encrypted map and the same values as plain arguments are both passed to
        // getUserProfile.
        val encParams = Encr.getParamsEncr(params)
        // The network call runs on the io scheduler, and the callbacks run on the main thread so
        // they can touch the UI.
        DilfApi.dilfService.getUserProfile(
                encParams, token!!, auth!!, params["user_id"]!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<UserDetailResponse> {
                    override fun call(t: UserDetailResponse) {
                        hideProgress2()
                        val user = t.data.user
                        UserDetailActivity.start(activity, user)
                    }

                }, object : Action1<Throwable> {
                    // A failure only hides the progress indicator and shows no message.
                    override fun call(t: Throwable?) {
                        hideProgress2()
                    }

                })

    }

    override fun getLayoutId(): Int = R.layout.layout_notifications

    companion object {
        /**
         * Takes no arguments; all state is read from preferences when the fragment starts.
         */
        fun newInstance() = NotificationFragment()
    }
}
