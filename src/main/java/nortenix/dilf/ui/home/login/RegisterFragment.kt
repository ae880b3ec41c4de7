/*
 * Registration dialog that checks the entered email and password locally, then asks the server
 * through GuestInteractor whether the email can be used. Answers arrive later as RxBus events,
 * which listenBus handles. A successful email check passes the entered credentials on to
 * RegisterActivity. A FacebookEvent with an auth string saves the session fields to preferences
 * and opens the dashboard; without one, it passes the Facebook email and facebookAccessToken to
 * RegisterActivity. The pDialog field holds the progress dialog so these handlers can hide it, and
 * the device token read at start decides whether any email request is sent.
 */
package nortenix.dilf.ui.home.login

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import kotlinx.android.synthetic.main.layout_register.*

import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.GuestInteractor
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.FacebookEvent
import nortenix.dilf.domain.event.RegisterCheckEmailEvent
import nortenix.dilf.ui.base.BaseDialogFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.profile.EditProfileActivity
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set
import nortenix.dilf.util.RxBus

class RegisterFragment : BaseDialogFragment() {

    /**
     * Read only in the FacebookEvent branch that has no auth, so it must be assigned before such
     * an event arrives, or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var facebookAccessToken: String
    private var pDialog: SweetAlertDialog? = null
    /**
     * Device token read from prefs at start; while it is null, a valid submit sends no request and
     * shows no progress dialog.
     */
    private var token: String? = null
    /**
     * Kept as fields rather than locals so the RegisterCheckEmailEvent handler can forward the
     * exact values that were submitted.
     */
    private var email: String = ""
    private var password: String = ""
    private var confirmPassword: String = ""

    companion object {
        fun newInstance() = RegisterFragment()
    }

    override fun onFragmentStarted() {
        // The !! throws if baseActivity is null or prefs() returns null, so this needs an attached
        // activity.
        token = baseActivity?.prefs()!!.getString("token", null)

        // Next starts disabled and only the checkbox listener enables it, so the isChecked test in
        // the click handler is a second guard.
        next.isEnabled = false
        cbterms.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                next.isEnabled = true
                next.background = requireActivity().getDrawable(R.drawable.blue_button_selector)
            } else {
                next.isEnabled = false
                next.background = requireActivity().getDrawable(R.drawable.ic_grey_button)
            }
        }

        close.setOnClickListener {
            dismiss()
        }

        next.setOnClickListener {
            if (cbterms.isChecked){

                email = registerFragment_inputEmail.text.toString()
                password = registerFragment_inputPassword.text.toString()
                confirmPassword = registerFragment_inputCOnfirmPassword.text.toString()

                if (!email.contains("@") || !email.contains(".") || email.length <= 6){
                    loginParamError(" The email field is empty")
                    return@setOnClickListener
                } else if (password.length < 6){
                    loginParamError(" The password field must be atleast 6 character")
                    return@setOnClickListener
                } else if (!password.equals(confirmPassword)){
                    loginParamError(" The password does not macth")
                    return@setOnClickListener
                }

                if (email == ""){
                    registerFragment_inputEmail.error = "Field cannot be empty"
                } else if (password == ""){
                    registerFragment_inputPassword.error = "Field cannot be empty"
                } else {
                    token?.let {
                        showProgress2()
                        GuestInteractor.registerCheckEmail(email, password, it)
                    }
                }
            }else{
                loginParamError(" Please accepts Terms and Conditions")
            }
        }

        cbterms.setText(Html.fromHtml("  I agree to the <a href='http://www.sample-app.example/profile-guidelines.html' > Terms & Conditions</a>"))
        cbterms.setMovementMethod(LinkMovementMethod.getInstance())

    }

    override fun listenBus() {

        subscriptions.add(RxBus.listen(RegisterCheckEmailEvent::class.java).subscribe {
            // Only a true state acts here; a false state is ignored by this handler.
            if (it.state) {
                // The dialog is dismissed before the attachment check, but hiding progress and
                // starting RegisterActivity happen only while baseActivity is set.
                dismiss()
                if (baseActivity == null) return@subscribe
                hideProgress2()
                RegisterActivity.start(context, email, password, "")
            }
        })

        subscriptions.add(RxBus.listen(FacebookEvent::class.java)
                .subscribe {
                    // A non-empty auth string is treated as a finished login; a null or empty one
                    // sends the user on to complete registration.
                    if (it.data.auth != null && it.data.auth.length > 0){
                        if (baseActivity == null) return@subscribe
                        hideProgress2()
                        // The push token is sent only when Firebase has one and a device token was
                        // stored when this fragment started.
                        val token = FirebaseInstanceId.getInstance().token
                        token?.let { pushToken ->
                            this.token?.let { deviceToken -> UserInteractor.updatePush(deviceToken, it.data.auth, pushToken) }
                        }
                        val user = Gson().toJson(it.data.user)
                        // These keys hold the session and account flags for later reads; each
                        // write repeats the !! access and throws if the activity is gone.
                        baseActivity?.prefs()!!.set("auth", it.data.auth)
                        baseActivity?.prefs()!!.set("chat", it.data.chat)
                        baseActivity?.prefs()!!.set("userId", it.data.user.id)
                        baseActivity?.prefs()!!.set("user", user)
                        baseActivity?.prefs()!!.set("adminpro", it.data.user.is_admin_pro)
                        baseActivity?.prefs()!!.set("ispro", it.data.user.is_pro)
                        baseActivity?.prefs()!!.set("proexpired", it.data.user.pro_expired)
                        baseActivity?.prefs()!!.set("adminproexpired", it.data.user.pro_admin_expired)

                        // openHomeActivity also dismisses and calls finishAffinity, then starts
                        // DashboardActivity followed by EditProfileActivity.
                        baseActivity?.finishAffinity()
                        openHomeActivity()

                    }else{
                        hideProgress2()
                        // Navigation and dismissal are skipped when the fragment has no activity,
                        // though progress is already hidden.
                        activity?.let { currentActivity ->
                            RegisterActivity.start(currentActivity, it.data.user.email, "", facebookAccessToken)
                            dismiss()
                        }
                    }
                })

        // Any ErrorEvent on the bus hides progress and shows its message, whichever request raised
        // it.
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            hideProgress2()
            loginParamError(it.errorMessage)
        })
    }

    /**
     * Shows a warning dialog whose only button is a cancel button labelled Ok, recolours the
     * positive button and hides the negative one. If building or showing it throws, it falls back
     * to a Toast, and any failure there is swallowed.
     */
    fun loginParamError(text: String){
        try {
            val pDialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)

            pDialog.setTitleText("Error")
                    .setContentText(text)
                    .setCancelButton("Ok") { sDialog ->
                        sDialog.dismissWithAnimation()
                    }.show()
            pDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.white))
            pDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(resources.getColor(R.color.iosBlue))
            val btn = pDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            btn.setVisibility(View.GONE)
        }catch (e: Exception){
            try {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            }catch (e : Exception){

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is passed to the superclass only when data is non-null.
        if (data != null) super.onActivityResult(requestCode, resultCode, data)
    }

    private fun openHomeActivity(){
        dismiss()
        requireActivity().finishAffinity()
        startActivity(Intent(context, DashboardActivity::class.java))
        EditProfileActivity.start(context)
    }

    override fun getLayoutId() = R.layout.layout_register

    /**
     * Each call creates a new non-cancelable progress dialog and overwrites pDialog. Exceptions
     * are swallowed, so pDialog may hold a dialog that was never shown.
     */
    fun showProgress2() {
        try {
            pDialog = SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
            SweetAlertDialog.DARK_STYLE = true
            pDialog?.getProgressHelper()?.setBarColor(Color.parseColor("#FFFFFF"))
            pDialog?.getProgressHelper()?.setRimColor(Color.parseColor("#000000"))
            pDialog?.setCancelable(false)
            pDialog?.show()
        } catch (e: Exception) {

        }

    }

    /**
     * Acts only on the dialog currently held in pDialog; errors during dismissal are swallowed.
     */
    fun hideProgress2() {
        try {
            pDialog?.dismissWithAnimation()
        } catch (e: Exception) {

        }

    }
}
