/*
 * Shows the user's blocked accounts in a three-column grid and lets them lift a block from a
 * bottom sheet. onFragmentStarted reads the token and auth values from prefs, builds the adapter
 * and asks UserInteractor for the list. The list is not returned to the caller; it arrives later
 * as a UsersEvent on RxBus, which listenBus feeds into the adapter. Tapping a user opens the
 * sheet, and choosing to remove the block sends a request whose UserBlockEvent shows a message and
 * triggers a reload. An ErrorEvent shows its message instead.
 */
package nortenix.dilf.ui.home.profile.settings

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.UserBlockEvent
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import nortenix.dilf.util.RxBus
import org.michaelbel.bottomsheet.BottomSheet
import org.michaelbel.bottomsheet.BottomSheetCallback

class BlockedUsersFragment : BaseFragment(), UserClickListener {

    /**
     * Only assigned when both credentials exist, so code that runs on bus events must check
     * isInitialized before using it.
     */
    private lateinit var adapter: BlockedUsersAdapter

    companion object {

        fun newInstance() = BlockedUsersFragment()

    }


    override fun getLayoutId() = R.layout.layout_blocked_users_fragment

    override fun onFragmentStarted() {

        // Exits before any prefs access, so a detached fragment sets up nothing.
        if (baseActivity == null) return
        val isAdmin = baseActivity!!.prefs().getBoolean("adminpro", false)
        val isPro = baseActivity!!.prefs().getBoolean("ispro", false)
        // Kept in a field so the bus handlers and the bottom sheet can reuse it without reading
        // prefs again.
        token = baseActivity!!.prefs().getString("token", null)

        requireView().findViewById<ImageView>(R.id.tvBack).setOnClickListener {
            (activity as DashboardActivity).onBackPressed()
        }

        // Tapping the close area hides that same area.
        requireView().findViewById<RelativeLayout>(R.id.relClose).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.relClose).visibility = View.GONE
        }

        val auth = baseActivity!!.prefs().getString("auth", null)

        // Both values are needed, because every request in this fragment sends the token together
        // with auth.
        if (auth != null && token != null) {

            val layoutManager =
                GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)

            requireView().findViewById<RecyclerView>(R.id.rwBlockedUsers).layoutManager =
                layoutManager
            adapter = BlockedUsersAdapter()
            adapter.setOnUserClick(this)
            requireView().findViewById<RecyclerView>(R.id.rwBlockedUsers).adapter = adapter

            // The response comes back through RxBus as a UsersEvent and is handled in listenBus.
            UserInteractor.getBlockedUsers(token!!, auth)

        } else {


            // Without a token or auth value no adapter or layout manager is set, so the screen stays
            // empty and the user is sent to registration.
            PreRegisterActivity.start(activity)
        }


    }

    override fun onUserClicked(user: User) {

        showBottomSheet(user)

    }


    override fun listenBus() {
        // Each UsersEvent replaces the grid contents; if no adapter was built because credentials
        // were missing, the event is dropped after the progress indicator is hidden.
        subscriptions.add(RxBus.listen(UsersEvent::class.java).subscribe { usersEvent ->
            hideProgress()
            if (::adapter.isInitialized) {
                adapter.setUsers(usersEvent.users)
            }
        })

        subscriptions.add(RxBus.listen(UserBlockEvent::class.java).subscribe { userBlockEvent ->
            hideProgress2()
            baseActivity?.showSnackBar(userBlockEvent.message)

            // Without an activity or a stored auth there is no list to reload.
            val auth = baseActivity?.prefs()?.getString("auth", null) ?: return@subscribe

            // Reloads the list after a block is removed so the unblocked user drops out of the
            // grid; it throws if no token is stored.
            UserInteractor.getBlockedUsers(token!!, auth)

        })

        // Hides the same progress indicator that a block removal shows, so a failed request does
        // not leave it spinning.
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe { errorEvent ->
            hideProgress2()
            baseActivity?.showSnackBar(errorEvent.errorMessage)

        })


    }

    fun showBottomSheet(user: User) {

        // The position in this array is the `which` value the click listener receives: 0 removes
        // the block and 1 cancels.
        val items = arrayOf<CharSequence>(
            "Remove Block",
            "Cancel"
        )

        val builder = BottomSheet.Builder(requireContext())
        builder.setWindowDimming(80)
            .setTitleMultiline(true)
            .setBackgroundColor(Color.parseColor("#000000"))
            .setTitleTextColor(Color.parseColor("#8e8e8e"))
            .setItemTextColor(Color.parseColor("#ffffff"))
            .setCellHeight(200)
            .setFullWidth(true)
            .setDividers(true)
            .setItems(items, DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    // If no auth is stored, no request is sent and no progress indicator is shown.
                    0 -> {

                        val auth = baseActivity!!.prefs().getString("auth", null)
                        // a stored token is required here
                        token!!
                        if (auth != null) {
                            showProgress2()
                            // Sends the user id as a string with the "remove" action; the result
                            // comes back as either a UserBlockEvent or an ErrorEvent.
                            UserInteractor.blockUser(token!!, auth, user.id.toString(), "remove")
                        }
                    }
                    1 -> {
                        dialog.dismiss()
                    }
                }
            })
        builder.setOnShowListener(DialogInterface.OnShowListener { })
        builder.setOnDismissListener(DialogInterface.OnDismissListener { })
        builder.setCallback(object : BottomSheetCallback {
            override fun onShown() {
            }

            override fun onDismissed() {
            }
        })
        builder.setTitle("Options")
        // The sheet is titled "Options" and shown only after all listeners and styling are set on
        // the builder.
        builder.show()


    }


}
