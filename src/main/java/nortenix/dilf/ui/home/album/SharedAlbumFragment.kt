/*
 * Shows a three-column grid of users from the shared album results, loading it only when the
 * stored "auth" and "token" preferences are both present and otherwise opening the login dialog.
 * onFragmentStarted reads those credentials, builds the adapter and asks AlbumInteractor for the
 * list. Replies come back as RxBus events in listenBus: a UsersEvent fills the adapter, a
 * BaseUserAction reruns onFragmentStarted, and an ErrorEvent shows a snackbar. Tapping a user
 * opens a bottom sheet whose first item calls UserInteractor.userAlbumAccess for that user.
 */
package nortenix.dilf.ui.home.album

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.AlbumInteractor
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.BaseUserAction
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar

import org.michaelbel.bottomsheet.BottomSheet
import org.michaelbel.bottomsheet.BottomSheetCallback

class SharedAlbumFragment : BaseFragment(), UserClickListener {
    /**
     * Assigned only in the branch with credentials, so code reached without them must check
     * isInitialized before using it.
     */
    private lateinit var adapter: SharedAlbumAdapter
    override fun onFragmentStarted() {
        if (baseActivity == null) {
            return
        }
        val auth_key: String? = baseActivity?.prefs()!!.getString("auth", null)
        val token: String? = baseActivity?.prefs()!!.getString("token", null)
        // Stored before the credential check, so the bottom sheet handler later reads this same
        // value.
        this.token = token
        // If either credential is missing, no list is requested and the adapter stays unset. The
        // check also smart-casts auth_key to non-null for the request below.
        if (auth_key.isNullOrEmpty() || token.isNullOrEmpty()) {
            LoginFragment.newInstance().show(activity?.supportFragmentManager!!, LoginFragment::class.simpleName)
        } else {
            this.token = baseActivity?.prefs()!!.getString("token", null)
            val rvAlbumDetails: RecyclerView = requireView().findViewById(R.id.rvReceivedAlbums)
            val gridLayoutManager: GridLayoutManager =
                GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
            rvAlbumDetails.layoutManager = gridLayoutManager
            adapter = SharedAlbumAdapter()
            adapter.setOnUserClick(this)
            rvAlbumDetails.adapter = adapter
            // The list is not returned here. It arrives later as a UsersEvent on RxBus.
            AlbumInteractor.getSharedAlbum(
                this.token!!,
                auth_key
            )
        }
        // These listeners are attached on every run, including the login path, and each run
        // replaces the previous listener on the same view.
        requireView().findViewById<TextView>(R.id.shared_album_editProfile).setOnClickListener {
        }
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            (activity as DashboardActivity).onBackPressed()
        }
        // Hides the layout only for the current view. A new view inflated from the layout starts
        // visible again.
        requireView().findViewById<RelativeLayout>(R.id.relClose).setOnClickListener {
           requireView().findViewById<RelativeLayout>(R.id.relClose).visibility=View.GONE
        }
    }
    override fun listenBus() {
        subscriptions.add(RxBus.listen(UsersEvent::class.java).subscribe {
            hideProgress()
            // A UsersEvent can arrive while no adapter exists, for example when the login branch
            // was taken, so the event is ignored in that case.
            if (::adapter.isInitialized) {
                adapter.users = it.users
            }
        })
        subscriptions.add(RxBus.listen(BaseUserAction::class.java).subscribe {
            hideProgress()
            // Runs the whole setup again, which creates a fresh adapter and requests the list
            // again.
            onFragmentStarted()
        })
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            hideProgress()
            baseActivity?.showSnackBar(it.errorMessage)
        })
    }
    override fun onUserClicked(user: User) {
        showBottomSheet(user)
    }
    /**
     * Item index 0 removes access for the given user, and index 1 only dismisses the sheet.
     */
    fun showBottomSheet(user: User) {
        val items = arrayOf<CharSequence>(
            "Remove Access",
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

            .setItems(
                items,
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        0 -> {
                            val preferences = baseActivity?.prefs()!!
                            val auth_key: String? = preferences.getString("auth", null)
                            token!!
                            // Only the auth key is checked here. Without it, the login dialog
                            // opens instead of the access call.
                            if (auth_key != null) {
                                // The user id is sent as a string along with the fragment's stored
                                // token.
                                UserInteractor.userAlbumAccess(token!!, auth_key, user.id.toString())
                            } else {
                                LoginFragment.newInstance().show(
                                    activity?.supportFragmentManager!!,
                                    LoginFragment::class.simpleName
                                )
                            }
                        }
                        1 -> {
                            dialog.dismiss()
                        }
                    }
                })
            .setOnShowListener(DialogInterface.OnShowListener {

            })
            .setOnDismissListener(DialogInterface.OnDismissListener {

            })
            .setCallback(object : BottomSheetCallback {
                override fun onShown() {
                }

                override fun onDismissed() {
                }
            })
            .setTitle("Options")
            .show()
    }
    companion object {
        /**
         * Takes no arguments because all of the state is read from preferences in
         * onFragmentStarted.
         */
        fun newInstance(): SharedAlbumFragment {
            return SharedAlbumFragment()
        }
    }
    override fun getLayoutId() = R.layout.layout_shared_album
}
