/*
 * Lets a signed-in user change their password from a form with current and new password fields.
 * When the fragment starts, it wires a back button and a submit button. Submit checks both
 * passwords locally, then setChangePassword reads the stored credentials and sends them with both
 * passwords through the shared API service. The call runs on the io scheduler and its result comes
 * back on the main thread. Success leaves the screen and shows a toast, while every failure goes
 * through loginParamError, which shows a warning dialog or, if that throws, a toast.
 */
package nortenix.dilf.ui.home.profile.settings

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import java.util.HashMap
import java.util.Objects
import kotlinx.android.synthetic.main.layout_change_password.view.*
import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.request.ChangePasswordRequest
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.util.Encr
import nortenix.dilf.util.Log
import nortenix.dilf.util.prefs
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/*
* Implement Change Password Current
* */
class ChangePasswordFragment : BaseFragment() {
    override fun getLayoutId(): Int =
        R.layout.layout_change_password

    override fun listenBus() {
    }

    override fun onFragmentStarted() {

        // Without a host activity, no listener is attached, so both buttons do nothing.
        if (baseActivity == null) {
            return
        }

        requireView().ivBack.setOnClickListener {
            (Objects.requireNonNull(activity) as DashboardActivity).onBackPressed()
        }

        requireView().btnChangePassword.setOnClickListener {
            val currentpassword= requireView().loginFragment_inputPassword.text.toString()
            val newpassword= requireView().loginFragment_inputNewPassword.text.toString()

            // Each field needs at least 6 characters, so "abc12" (5) shows a dialog and sends
            // nothing. The current password is checked first, so only one dialog appears per tap.
            if(currentpassword.length < 6){
                loginParamError(" The password field is weak")
                return@setOnClickListener
            }
            if(newpassword.length < 6){
                loginParamError(" The new password is weak")
                return@setOnClickListener
            }

            setChangePassword(currentpassword, newpassword)
        }
    }

    private fun setChangePassword(password : String, newpassword: String){
        showProgress2()

        // The !! throws if "auth" or "token" was never stored, and by then the progress indicator
        // is already showing.
        val auth: String = prefs(baseActivity as AppCompatActivity).getString("auth", null)!!
        val token: String = prefs(baseActivity as AppCompatActivity).getString("token", null)!!

        // The same four values go into the request both as separate fields and as the single
        // string Encr.getParamsEncr builds from this map.
        val jsonParams: MutableMap<String, String> = HashMap()
        jsonParams["token"] = token
        jsonParams["auth"] = auth
        jsonParams["password"] = password
        jsonParams["password_new"] = newpassword
        val jsonStringParams = Encr.getParamsEncr(jsonParams)

        val req = ChangePasswordRequest(token, auth, password, newpassword, jsonStringParams)

        // Adding to subscriptions hands the subscription to the base fragment. The callbacks run
        // on the main thread so they can touch views and show dialogs.
        subscriptions.add(DilfApi.dilfService.getUserChangePassword(req)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->

                hideProgress2()

                Log.v("TAG", response.toString())
                // A false status means the server answered but refused, and its messages text is
                // shown unchanged.
                if (response.status) {
                    (Objects.requireNonNull(activity) as DashboardActivity).onBackPressed()
                    Toast.makeText(context, "Change Password Successfully", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    loginParamError(response.messages)
                }

            }, {
                // Any error from the call, whatever its cause, is reported with the same
                // wrong-password text.
                hideProgress2()

                Log.v("TAG", it.toString())
                loginParamError("Wrong password. Please check it.")
            }))
    }

    /**
     * Used both for local validation messages and for server or network errors.
     */
    fun loginParamError(text: String) {
        try {
            val sweetAlertDialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
            sweetAlertDialog.setTitleText("Error")
                .setContentText(text)
                .setCancelButton(
                    "Ok"
                ) { sweetAlertDialog1 -> sweetAlertDialog1.dismissWithAnimation() }
                .show()
            // After the dialog is shown, this styles its confirm button and hides the cancel
            // button set above.
            sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setTextColor(resources.getColor(R.color.white))
            sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(resources.getColor(R.color.gray3))
            val btnCancel =
                sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CANCEL)
            btnCancel.visibility = View.GONE
        } catch (e: Exception) {
            // If building or styling the dialog throws, for example because resources are
            // unavailable once the fragment is detached, the same text is shown as a toast.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        fun newInstance() : ChangePasswordFragment {
            return ChangePasswordFragment()
        }
    }
}
