/*
 * Collects an email and asks GuestInteractor to send a password reset, using a token stored in
 * prefs. Typing any text enables the Next button. A click runs a local shape check on the email
 * before any request is made. The outcome comes back only through RxBus: ForgotPaswordEvent closes
 * this dialog and opens AlertDialogFragment, while ErrorEvent shows its message via
 * loginParamError. A local check failure uses the same loginParamError path.
 */
package nortenix.dilf.ui.home.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import cn.pedant.SweetAlert.SweetAlertDialog
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.GuestInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.ForgotPaswordEvent
import nortenix.dilf.ui.base.BaseDialogFragmentCenter
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import rx.functions.Action1

class ForgotPasswordFragment : BaseDialogFragmentCenter() {

    /**
     * Both listeners go into the base class's subscriptions. The forgotPassword call's return
     * value is ignored, so these events are the only route by which its result reaches this
     * screen.
     */
    override fun listenBus() {

        subscriptions.add(RxBus.listen(ForgotPaswordEvent::class.java).subscribe(object : Action1<ForgotPaswordEvent> {
            override fun call(event: ForgotPaswordEvent) {
                // The alert is shown through the activity's fragment manager, so it does not
                // depend on this dialog, which is being dismissed.
                dismiss()
                val alertDialog = AlertDialogFragment.newInstance()
                alertDialog.show(activity!!.supportFragmentManager, AlertDialogFragment.TAG)
            }
        }))
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe(object : Action1<ErrorEvent> {
            override fun call(event: ErrorEvent) {
                loginParamError(event.errorMessage)

            }
        }))

    }

    companion object {
        fun newInstance() : ForgotPasswordFragment {
            return ForgotPasswordFragment()
        }

        const val TAG = "ForgotPasswordFragment"

    }

    private var token: String? = null
    override fun onFragmentStarted() {
        // Read once per start; if no token is stored, this is null and the let below skips the
        // request without any message.
        token = prefs(baseActivity!!).getString("token", null)

        requireView().findViewById<AppCompatImageView>(R.id.close).setOnClickListener{ dismiss() }

        requireView().findViewById<AppCompatButton>(R.id.next).setOnClickListener {
            val email = requireView().findViewById<EditText>(R.id.registerFragment_inputEmail).text.toString()
            if(!email.contains("@") || !email.contains(".") || email.length <= 6)  {
                loginParamError(" Invalid email")
                return@setOnClickListener
            }
            if (email == "") {
                requireView().findViewById<EditText>(R.id.registerFragment_inputEmail).error = "Field cannot be empty"
            } else {
                // With a null token, nothing is sent and the user sees no response.
                token?.let { GuestInteractor.forgotPassword(email, it) }
            }
        }


        requireView().findViewById<EditText>(R.id.registerFragment_inputEmail)!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // This only switches the button on with the blue style; clearing the field afterwards
            // leaves it as it is.
            override fun afterTextChanged(s: Editable) {
                val str = requireView().findViewById<EditText>(R.id.registerFragment_inputEmail).text.toString()
                if (!str.isEmpty()) {
                    requireView().findViewById<AppCompatButton>(R.id.next).background = requireActivity().getDrawable(R.drawable.blue_button_selector)
                    requireView().findViewById<AppCompatButton>(R.id.next).isEnabled = true
                }

            }
        })

        requireView().findViewById<RelativeLayout>(R.id.rlCenter).startAnimation(
                AnimationUtils.loadAnimation(
                        requireActivity(),
                        R.anim.dialog_zoom_in
                )
        )
    }


    /**
     * Shows text in a SweetAlert dialog with the arrow image and a single visible "Ok" button. If
     * building or showing that throws, it falls back to a Toast. Any failure of the Toast is
     * swallowed, so a bus event arriving late cannot crash the fragment.
     */
    fun loginParamError(text: String) {

        try {
            val loginParamErrorDialog = SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE)

            loginParamErrorDialog
                    .setTitleText(text)
                    .setCancelButton("Ok", DismissOnClick)
                    .setCustomImage(R.drawable.ic_arrow_in_circle)
                    .show()

            loginParamErrorDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.iosBlue))
            loginParamErrorDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(resources.getColor(R.color.gray3))
            loginParamErrorDialog.getButton(SweetAlertDialog.BUTTON_NEGATIVE).visibility = View.GONE
        } catch (e: Exception) {
            try {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            } catch (e1: Exception) {

            }

        }

    }
    
    /**
     * Holds no state, so one shared instance serves every error dialog; it only dismisses the
     * dialog with its animation.
     */
    private object DismissOnClick : SweetAlertDialog.OnSweetClickListener {
        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
            // just dismiss
            sweetAlertDialog.dismissWithAnimation()
        }
    }


    override fun getLayoutId(): Int = R.layout.layout_forgot_password

}
