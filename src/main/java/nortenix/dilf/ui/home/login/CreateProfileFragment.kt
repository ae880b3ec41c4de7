/*
 * Opens a dialog that takes an email and password through its arguments bundle and shows only a
 * close button. newInstance packs both values into the arguments, and onFragmentStarted reads them
 * back into fields before wiring the close icon to dismiss.
 */
package nortenix.dilf.ui.home.login

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import nortenix.dilf.R
import nortenix.dilf.ui.base.BaseDialogFragment

class CreateProfileFragment : BaseDialogFragment() {

    override fun listenBus() {

    }

    companion object {
        /**
         * The empty-string defaults mean both keys are always in the bundle, so a plain
         * newInstance() call yields "" rather than null when read back.
         */
        fun newInstance(email: String = "", password: String = ""): CreateProfileFragment {
            val createProfileFragment = CreateProfileFragment()
            val args = Bundle()
            args.putString("email", email)
            args.putString("password", password)
            createProfileFragment.arguments = args

            return createProfileFragment
        }
    }

    private var email: String? = null
    private var password: String? = null

    override fun onFragmentStarted() {

        // Reading from arguments, not constructor fields, keeps the values when the framework
        // recreates the fragment; the fields stay null until the fragment starts.
        email = arguments?.getString("email")
        password = arguments?.getString("password")

        requireView().findViewById<AppCompatImageView>(R.id.close)
                .setOnClickListener { dismiss() }

    }


    override fun getLayoutId() = R.layout.layout_create_profile
}
