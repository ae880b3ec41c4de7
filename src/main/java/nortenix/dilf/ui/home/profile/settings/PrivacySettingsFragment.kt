/*
 * Shows the privacy settings screen and keeps its switches in step with shared preferences and,
 * for stealth mode and hidden distance, with the server. On start it reads stored flags and
 * credentials, requests the user's settings when both token and auth exist, and wires the switch
 * listeners. The server's answer arrives later as a UserSettingEvent on RxBus and sets the stealth
 * switch. A stealth change shows a progress indicator that the next UserEvent hides.
 */
package nortenix.dilf.ui.home.profile.settings

import android.view.View
import cn.pedant.SweetAlert.SweetAlertDialog
import kotlinx.android.synthetic.main.layout_privacy_policy_fragment.*
import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.UserEvent
import nortenix.dilf.domain.event.UserSettingEvent
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PrivacySettingsFragment : BaseFragment() {
    override fun getLayoutId(): Int =
        R.layout.layout_privacy_policy_fragment

    override fun onFragmentStarted() {
        // The synthetic view lookup yields null when the fragment has no view, so nothing is read
        // or wired then.
        if (baseActivity != null && tvSubsStatus != null) {
            val adminpro: Boolean? = baseActivity?.prefs()!!.getBoolean("adminpro", false)

            val ispro: Boolean? = baseActivity?.prefs()!!.getBoolean("ispro", false)

            token = baseActivity?.prefs()!!.getString("token", null)
            val auth = baseActivity?.prefs()!!.getString("auth", null)
            // Without a token or auth the user goes to pre-registration and no settings are
            // requested.
            if (auth != null && token != null) {
                UserInteractor.getUserSettings(token!!, auth)
            } else {
                PreRegisterActivity.start(activity)
            }

            swStealthMode.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Both flags come from getBoolean with a false default, so a user with neither
                    // flag stored is refused and the switch is put back off.
                    if (!adminpro!! && !ispro!!) {
                        loginParamError("You must be a premium member to use this feature.")
                        swStealthMode.isChecked = false
                        return@setOnCheckedChangeListener
                    }
                    // The server takes the strings "active" and "passive" as the two stealth
                    // states.
                    sendStealthMode("active")
                } else {
                    sendStealthMode("passive")
                }
            }

            val dontaskmood: Boolean? = baseActivity?.prefs()!!.getBoolean("dontaskmood", false)
            if (dontaskmood != null) {
                swDontaskMood.isChecked = dontaskmood
            } else {
                swDontaskMood.isChecked = false
            }

            swDontaskMood.setOnCheckedChangeListener { buttonView, isChecked ->
                baseActivity?.prefs()!!.set("dontaskmood", isChecked)
            }

            val hidedistance: Boolean? = baseActivity?.prefs()!!.getBoolean("hidedistance", false)
            if (hidedistance != null) {
                swHideDistance.isChecked = hidedistance
            } else {
                swHideDistance.isChecked = false
            }

            swHideDistance.setOnCheckedChangeListener { buttonView, isChecked ->
                val hide = if (isChecked) "1" else "0"
                baseActivity?.prefs()!!.set("hidedistance", isChecked)
                // Auth was read once at start; without it the choice is only stored locally and no
                // request is sent.
                if (auth != null) {
                    val map = HashMap<String, String>()

                    map.put("token", token!!)
                    map.put("auth", auth)
                    map.put("hide", hide)

                    // Token, auth and hide travel both inside the encoded parameter map and as
                    // separate arguments; the response is handled on the main thread by
                    // UserInteractor.
                    DilfApi.dilfService.userHideDistance(Encr.getParamsEncr(map), token!!, auth, hide)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            UserInteractor.onSuccess(response)
                        }, { error -> UserInteractor.onError(error) })
                }
            }

            val usemetricsystem: Boolean? = baseActivity?.prefs()!!.getBoolean("usemetricsystem", false)
            swUseMetric.isChecked = usemetricsystem ?: false

            llMetric.setOnClickListener {
                // Setting isChecked here also fires the listener below, which stores the same
                // value as the next line.
                swUseMetric.isChecked = !swUseMetric.isChecked
                baseActivity?.prefs()!!.set("usemetricsystem", swUseMetric.isChecked)
            }

            swUseMetric.setOnCheckedChangeListener { buttonView, isChecked ->
                baseActivity?.prefs()!!.set("usemetricsystem", isChecked)
            }

            ivBack.setOnClickListener {
                (activity as DashboardActivity).onBackPressed()
            }
        }
    }

    override fun listenBus() {
        // Any UserEvent ends the progress indicator that sendStealthMode shows.
        subscriptions.add(RxBus.listen(UserEvent::class.java).subscribe { event ->
            hideProgress2()
        })

        subscriptions.add(RxBus.listen(UserSettingEvent::class.java).subscribe { event ->
            if (swStealthMode == null) return@subscribe
            // Only entries of type "stealth_mode" touch the switch: status "active" turns it on,
            // any other status turns it off, and with no such entry it keeps its state.
            for (data in event.settingData.settings) {
                if (data.type == "stealth_mode") {
                    swStealthMode.isChecked = data.status == "active"
                }
            }
        })
    }

    /**
     * Shows a warning dialog whose only visible button is the grey "OK" cancel button, which
     * closes it.
     */
    private fun loginParamError(htmlText: String) {
        val sweetAlertDialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
        sweetAlertDialog.setTitleText("Error")
            .setContentText(htmlText)
            .setCancelButton("OK") {
                sweetAlertDialog.dismissWithAnimation()
            }
            .show()

        // The confirm button is hidden so the user cannot take the dialog as a confirmation.
        val btnOk = sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM)
        btnOk.visibility = View.GONE
        sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CANCEL)
            .setTextColor(resources.getColor(R.color.white))
        sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CANCEL)
            .setBackgroundColor(resources.getColor(R.color.gray3))
    }

    /**
     * Sends the stealth mode to the server through UserInteractor, or opens pre-registration when
     * no auth is stored.
     */
    fun sendStealthMode(mode: String) {
        val auth = baseActivity?.prefs()!!.getString("auth", null)
        token!!
        if (auth != null) {
            // Stays visible until a UserEvent arrives on RxBus.
            showProgress2()
            UserInteractor.userSettings(token!!, auth, mode)
        } else {
            PreRegisterActivity.start(activity)
        }
    }

    companion object {

        fun newInstance(): PrivacySettingsFragment {
            return PrivacySettingsFragment()
        }
    }
}
