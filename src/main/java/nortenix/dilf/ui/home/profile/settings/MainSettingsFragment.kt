/*
 * Shows the profile settings screen: the user's name and picture from a cached JSON user record,
 * their membership tier, and buttons for settings, profile editing, logout, subscription, an
 * external store page and an online/offline toggle. onFragmentStarted fills the view and wires the
 * buttons, then calls checkOnlineStatus. checkOnlineStatus reads the stored status, shows the
 * matching toggle button and puts the status to send next into online_status. setOnlineStatus
 * posts that value to the server; on success it saves the value and runs checkOnlineStatus again,
 * so each tap flips the state.
 */
package nortenix.dilf.ui.home.profile.settings

import android.content.Intent
import android.net.Uri
import android.view.View

import cn.pedant.SweetAlert.SweetAlertDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.layout_dilf_main_settings.view.*

import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.model.User
import nortenix.dilf.domain.model.UserCredentials
import nortenix.dilf.domain.request.OnlineStatusRequest
import nortenix.dilf.domain.response.EventsJointResponse
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.profile.EditProfileActivity
import nortenix.dilf.ui.payment.SubscriptionActivity
import nortenix.dilf.ui.splash.SplashActivity
import nortenix.dilf.util.Encr
import nortenix.dilf.util.Log
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainSettingsFragment : BaseFragment() {

    /**
     * Holds the status the next toggle tap will send, not the current one; checkOnlineStatus sets
     * it before any toggle button is shown.
     */
    var online_status: String? = null

    override fun onFragmentStarted() {
        // Returns early so the prefs and Glide calls below, which need the activity, are not
        // reached without one.
        if (baseActivity == null) return
        (activity as DashboardActivity).setHideBottom()
        // Reads the user that was cached as JSON under "user"; if that key is missing, the
        // double-bang throws.
        val user = Gson().fromJson(
            baseActivity?.prefs()!!.getString("user", null)!!,
            User::class.java
        )

        with(requireView()) {
            tvUsername.text = user.username

            // An empty pic string is treated like null and gets the bundled placeholder thumbnail.
            if (user.pic != null && user.pic != "") {
                Glide.with(baseActivity!!)
                    .load(user.pic)
                    .circleCrop()
                    .into(userPic)

            } else {
                Glide.with(baseActivity!!).
                    load(R.drawable.ic_dilf_thumbnail_user)
                    .circleCrop()
                    .into(userPic)
            }

            Glide.with(baseActivity!!)
                .load(R.drawable.blur_edit_profile)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(25,3)))
                .into(bgEdit)

            val isAdmin = baseActivity?.prefs()!!.getBoolean("adminpro", false)
            val isPro = baseActivity?.prefs()!!.getBoolean("ispro", false)
            var ispro_daterunic = baseActivity?.prefs()!!.getString("proexpired", null)
            var admin_daterunic = baseActivity?.prefs()!!.getString("adminproexpired", null)

            // Admin takes precedence over pro when choosing the expiry date. For example,
            // isAdmin=false and isPro=true shows the "proexpired" date, while isAdmin=true shows
            // "adminproexpired" whatever isPro is.
            if(!isAdmin && !isPro) {
                tvPremiumType.text = "Basic"
                tvPremiumDate.text = "(Free)"
            } else {
                tvPremiumType.text = "Premium"
                tvPremiumType.setTextColor(resources.getColor(R.color.premium))
                if(!isAdmin && isPro){
                    tvPremiumDate.text = "(${ispro_daterunic!!})"
                } else {
                    tvPremiumDate.text = "(${admin_daterunic!!})"
                }
            }

            ivBack.setOnClickListener {
                (activity as DashboardActivity).onBackPressed()
            }

            btnSettings.setOnClickListener {
                (activity as DashboardActivity).setHideBottom()
                (activity as DashboardActivity).addFragment(DilfSettingsFragment.newInstance(), "PrivacySettings")
            }

            btnEditProfile.setOnClickListener {
                EditProfileActivity.startActivityResult(activity)
            }

            ivLogout.setOnClickListener {
                val dialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                dialog.setTitleText("Logout")
                    .setContentText("Are you sure you want to logout?")
                    .setConfirmText("Yes")
                    .setConfirmClickListener {
                        it.dismissWithAnimation()

                        // Clears stored credentials before the task is finished, so the splash
                        // screen starts from a signed-out state.
                        UserCredentials.signOut(baseActivity)

                        requireActivity().finishAffinity()
                        openHomeActivity()
                    }
                    .setCancelButton("No"){
                        it.dismissWithAnimation()
                    }
                    .show()
                // The buttons are restyled only after show() has been called on the dialog.
                dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setTextColor(resources.getColor(R.color.white))
                dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(resources.getColor(R.color.gray3))
                dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).setTextColor(resources.getColor(R.color.white))
                dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).setBackgroundColor(resources.getColor(R.color.gray3))
            }

            ivPremium.setOnClickListener {
                SubscriptionActivity.start(context)
            }

            ivdilfStore.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.party-shop.example/store.html"))
                startActivity(intent)
            }

            checkOnlineStatus()

            // Both toggle buttons call the same method, because online_status already holds the
            // opposite of the stored state.
            ivGoOnline.setOnClickListener {
                setOnlineStatus()
            }

            ivGoOffline.setOnClickListener {
                setOnlineStatus()
            }
        }
    }

    fun checkOnlineStatus(){
        with(requireView()) {
            ivGoOnline.visibility = View.GONE
            ivGoOffline.visibility = View.GONE

            online_status = baseActivity?.prefs()!!.getString("online_status", null)
            // A stored "online" shows the go-offline button and queues "offline". Any other
            // non-empty value shows go-online and queues "online". A null or empty value is
            // handled like "online".
            if(online_status != null && !online_status.equals("")) {
                if (online_status.equals("online")) {
                    ivGoOffline.visibility = View.VISIBLE
                    online_status = "offline"
                } else {
                    ivGoOnline.visibility = View.VISIBLE
                    online_status = "online"
                }
            } else {
                ivGoOffline.visibility = View.VISIBLE
                online_status = "offline"
            }
        }
    }

    /**
     * Clears every activity in the task and starts the splash screen as a fresh entry point.
     */
    fun openHomeActivity() {
        baseActivity?.finishAffinity()
        val i = Intent(context, SplashActivity::class.java)
        startActivity(i)
    }

    /**
     * This fragment subscribes to no bus events.
     */
    override fun listenBus() {

    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dilf_main_settings
    }

    companion object {
        fun newInstance(): MainSettingsFragment {
            return MainSettingsFragment()
        }
    }

    /**
     * Requires checkOnlineStatus to have run first, because online_status!! throws if it is still
     * null.
     */
    private fun setOnlineStatus() {
        showProgress2()

        val authKey = baseActivity?.prefs()!!.getString("auth", null)
        val token = baseActivity?.prefs()!!.getString("token", null)

        // The same token, auth and status values are also passed to Encr.getParamsEncr, and its
        // result travels with them in the request.
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token!!
        params["auth"] = authKey!!
        params["online_status"] = online_status!!

        DilfApi.dilfService.getUserOnlineStatus(
            OnlineStatusRequest(
                token,
                authKey,
                online_status!!,
                Encr.getParamsEncr(params)
            )
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: EventsJointResponse? ->
                Log.v("TAG", response.toString())
                // The progress indicator is hidden on every response, whether or not the server
                // accepted the change.
                hideProgress2()
                // Only a successful status saves the new value and re-renders. Saving "offline",
                // for example, makes checkOnlineStatus show go-online and queue "online".
                if (response!!.status) {
                    baseActivity?.prefs()!!.set("online_status", online_status!!)
                    checkOnlineStatus()
                }
            }
            ) { e: Throwable? -> hideProgress2() }
    }
}
