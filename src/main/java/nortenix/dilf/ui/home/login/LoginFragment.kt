/*
 * Runs an email/password and Facebook login dialog. Text watchers enable the submit button, and
 * the click handler validates the input and calls GuestInteractor.login with a token read from
 * prefs. Results come back later as RxBus events handled in listenBus. On success it sends the
 * Firebase instance token through UserInteractor.updatePush, stores the credentials, signs into
 * Firebase with the "chat" token, clears the task and opens DashboardActivity. A FacebookEvent
 * with no auth opens RegisterActivity instead, and both login calls are skipped unless
 * onFragmentStarted has already read a non-null "token".
 */
package nortenix.dilf.ui.home.login

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_login.*
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.GuestInteractor
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.FacebookEvent
import nortenix.dilf.domain.event.LoginEvent
import nortenix.dilf.domain.model.UserCredentials
import nortenix.dilf.ui.base.BaseDialogFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set

class LoginFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(): LoginFragment {

            return LoginFragment()
        }
    }

    /**
     * Must be assigned before a FacebookEvent without auth arrives, since that branch passes it to
     * RegisterActivity and reading an unset lateinit throws.
     */
    lateinit var facebookAccessToken: String
    /**
     * Assigned only in showProgress2, so hideProgress2 may run before any dialog exists; that
     * access throws and its catch absorbs it.
     */
    private  lateinit var pDialog : SweetAlertDialog
    /**
     * Read once from the "token" pref in onFragmentStarted. While it is null, both login calls are
     * skipped without feedback.
     */
    private  var token: String? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_login
    }

    override fun onFragmentStarted() {

        // Setup runs only when the host activity is attached and the inflated layout contains the
        // normal_giris button.
        if(baseActivity!=null&&requireView().findViewById<AppCompatButton>(R.id.normal_giris)!=null) {

            token = baseActivity?.prefs()!!.getString("token", null)

            loginFragment_inputEmail.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {

                    val email = loginFragment_inputEmail.text.toString()
                    val password = loginFragment_inputPassword.text.toString()

                    // Text in either field turns the button blue and enables it. Nothing here
                    // disables it again, so clearing both fields afterwards leaves it enabled.
                    if (email.isEmpty() && password.isEmpty()) return
                    else {
                        requireView().findViewById<AppCompatButton>(R.id.normal_giris).background = requireActivity().getDrawable(R.drawable.blue_button_selector)
                        requireView().findViewById<AppCompatButton>(R.id.normal_giris).isEnabled = true
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                           count: Int) {
                }
            })
            // Same rule as the email watcher, so typing in either field can enable the button.
            loginFragment_inputPassword.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {

                    val email = loginFragment_inputEmail.text.toString()
                    val password = loginFragment_inputPassword.text.toString()

                    if (email.isEmpty() && password.isEmpty()) return
                    else {
                        requireView().findViewById<AppCompatButton>(R.id.normal_giris).background = requireActivity().getDrawable(R.drawable.blue_button_selector)
                        requireView().findViewById<AppCompatButton>(R.id.normal_giris).isEnabled = true
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                           count: Int) {
                }
            })

            forgot_password.setOnClickListener {

                val fragment = ForgotPasswordFragment.newInstance()
                fragment.show(activity!!.supportFragmentManager, fragment.tag)
            }
            normal_giris.setOnClickListener {

                val email = loginFragment_inputEmail.text.toString()
                val password = loginFragment_inputPassword.text.toString()

                when {
                    !(email.contains("@")&&email.contains(".")&&email.length>6) -> loginParamError(" The email field is empty")
                    // Passwords of exactly 6 characters are accepted.
                    password.length<6 -> loginParamError(" The password field must be atleast 6 character")
                    else ->{

                        // With a null token the click stops here: no progress dialog and no error.
                        if(token!=null) {
                            showProgress2()
                            GuestInteractor.login(email, password, token!!)
                        }
                    }
                }
            }

            close.setOnClickListener {

                dismiss()
            }
        }
    }

    override fun listenBus() {

        // LoginEvent carries the auth, chat and user returned by the email login. updatePush runs
        // before the credentials are stored. loginFirebase reads "chat" from prefs rather than
        // from the event.
        subscriptions.add(RxBus.listen(LoginEvent::class.java).subscribe { loginEvent ->

            hideProgress2()

            if(baseActivity!=null) {

                if(baseActivity!!.prefs()!=null) {

                    val push = FirebaseInstanceId.getInstance().token

                    if (push != null) {

                        // The stored device token goes along with the new auth and the current
                        // Firebase push token.
                        UserInteractor.updatePush(token!!, loginEvent.auth, push)
                    }

                    val userString = Gson().toJson(loginEvent.user)

                    UserCredentials.set(baseActivity, loginEvent.auth, loginEvent.chat, loginEvent.user.id, userString,
                            loginEvent.user.is_admin_pro, loginEvent.user.is_pro, loginEvent.user.pro_expired, loginEvent.user.pro_admin_expired)

                    loginFirebase()

                    // The host activity's task is finished here, and openHomeActivity finishes it
                    // again before starting the dashboard.
                    baseActivity?.finishAffinity()
                    openHomeActivity()
                }
            }
        })

        subscriptions.add(RxBus.listen(FacebookEvent::class.java).subscribe { facebookEvent ->

            hideProgress2()

            // A null or empty auth sends the user to registration with the Facebook email, an
            // empty second argument and facebookAccessToken, then closes this dialog.
            if(!(facebookEvent.data.auth != null && facebookEvent.data.auth.isNotEmpty())) {

                if(activity!=null) {

                    RegisterActivity.start(requireActivity(),facebookEvent.data.user.email,"",facebookAccessToken)
                    dismiss()
                }
            }
            else{

                if(baseActivity!=null) {

                    if(baseActivity!!.prefs()!=null){

                        hideProgress2()

                        val push = FirebaseInstanceId.getInstance().token

                        if (push != null) {

                            UserInteractor.updatePush(token!!, facebookEvent.data.auth, push)
                        }

                        val userString = Gson().toJson(facebookEvent.data.user)

                        // These keys are written directly before loginFirebase, so the "chat"
                        // value it reads is this event's. UserCredentials.set then receives the
                        // same values.
                        baseActivity!!.prefs()!!.set("auth", facebookEvent.data.auth)
                        baseActivity!!.prefs()!!.set("chat", facebookEvent.data.chat)
                        baseActivity!!.prefs()!!.set("userId", facebookEvent.data.user.id)
                        baseActivity!!.prefs()!!.set("user", userString)
                        baseActivity!!.prefs()!!.set("adminpro", facebookEvent.data.user.is_admin_pro)
                        baseActivity!!.prefs()!!.set("ispro", facebookEvent.data.user.is_pro)
                        baseActivity!!.prefs()!!.set("proexpired", facebookEvent.data.user.pro_expired)
                        baseActivity!!.prefs()!!.set("adminproexpired", facebookEvent.data.user.pro_admin_expired)

                        loginFirebase()

                        baseActivity?.finishAffinity()

                        UserCredentials.set(baseActivity,facebookEvent.data.auth,facebookEvent.data.chat,facebookEvent.data.user.id,userString,facebookEvent.data.user.is_admin_pro,facebookEvent.data.user.is_pro,facebookEvent.data.user.pro_expired,facebookEvent.data.user.pro_admin_expired)

                        openHomeActivity()
                    }
                }
            }
        })

        // Dismisses any progress dialog and shows the server message, but only while the fragment
        // still has its activity.
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe { errorEvent ->


            if(baseActivity!=null){

                hideProgress2()
                loginParamError(errorEvent.errorMessage)
            }
        })
    }

    /**
     * finishAffinity closes this activity and those below it in the task before the dashboard
     * starts, so Back does not return to login.
     */
    private fun openHomeActivity() {

        requireActivity().finishAffinity()

        val intent = Intent(context,DashboardActivity::class.java)
        startActivity(intent)
    }

    /**
     * Sends the Facebook access token with the stored device token under the same null-token guard
     * as the email login.
     */
    private fun loginWithFacebookOperations(access_token: String){

        if(token!=null) {
            showProgress2()
            GuestInteractor.loginWithFacebook(access_token,token!!)
        }
    }

    /**
     * The cancel button is given an "Ok" label and then hidden, which leaves only the confirm
     * button, styled white on gray3. Any exception, for example a detached context, falls back to
     * a short Toast.
     */
    fun loginParamError(errorMessage: String){

        try {
            val pDialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
            pDialog.titleText = "Error"
            pDialog.contentText = errorMessage
            pDialog.setCancelButton("Ok"){

                it.dismissWithAnimation()
            }.show()

            pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setTextColor(resources.getColor(R.color.white))
            pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(resources.getColor(R.color.gray3))

            pDialog.getButton(SweetAlertDialog.BUTTON_CANCEL).visibility = View.GONE
        }catch (e:Exception){

            Toast.makeText(context,errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each call creates a new dialog and overwrites pDialog, so hideProgress2 dismisses only the
     * latest one. DARK_STYLE is set on the class rather than on this dialog.
     */
    fun showProgress2() {
        try {
            pDialog = SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
            SweetAlertDialog.DARK_STYLE = true
            pDialog.progressHelper.barColor = Color.parseColor("#FFFFFF")
            pDialog.progressHelper.rimColor = Color.parseColor("#000000")


            // Not cancelable, so only hideProgress2 can close it, through a LoginEvent, a
            // FacebookEvent or an ErrorEvent.
            pDialog.setCancelable(false)
            pDialog.show()
        } catch (e: Exception) {

        }

    }


    fun hideProgress2() {
        try {
            // A lateinit reference is never null once set. An unset one throws on access instead,
            // and the catch handles that.
            if (pDialog != null) {
                pDialog.dismissWithAnimation()
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Signs into Firebase Auth with the custom token stored under "chat". The local token shadows
     * the field. A missing "chat" skips sign-in, a failure is ignored, and the !! throws if
     * baseActivity is null.
     */
    fun loginFirebase(){

        val sharedPreferences = baseActivity?.prefs()!!

        val token = sharedPreferences.getString("chat",null)

        val auth = FirebaseAuth.getInstance()

        if(token!=null) {

            auth.signInWithCustomToken(token)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            println("auth result : " + task.result)
                        }
                    }
        }
    }
}
