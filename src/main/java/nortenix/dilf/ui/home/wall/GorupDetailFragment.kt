/*
 * Shows one group's users in a three-column grid. onFragmentStarted turns the group id from the
 * arguments into a title, reads token and auth from prefs, attaches a WallUserAdapter and requests
 * the group's users, or opens pre-registration when no token is stored. Replies arrive over RxBus:
 * listenBus loads UsersEvent lists into the adapter, re-runs the start sequence on BaseUserAction
 * and shows ErrorEvent messages.
 */
package nortenix.dilf.ui.home.wall

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.BaseUserAction
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import nortenix.dilf.util.RxBus

class GorupDetailFragment : BaseFragment(), UserClickListener {

    companion object {
        private const val INTENT_GROUP_ID = "user_id"

        /**
         * Stores the id under INTENT_GROUP_ID, the same key onFragmentStarted reads back with
         * getString.
         */
        fun newInstance(groupId: String): GorupDetailFragment {
            val fragment = GorupDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(INTENT_GROUP_ID, groupId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Only assigned when a token exists, so the UsersEvent handler checks isInitialized before
     * using it.
     */
    private lateinit var adapter: WallUserAdapter

    override fun getLayoutId(): Int =
        R.layout.layout_group_detail


    override fun onFragmentStarted() {
        // Returns before any view lookup or request when no host activity is attached; the same
        // silent exit happens if either header view is missing.
        if (baseActivity == null) return

        val backButton = requireView().findViewById<ImageView>(R.id.ivBack)
        if(backButton == null)
            return

        val groupName = requireView().findViewById<TextView>(R.id.groupName)
        if(groupName == null)
            return

        val groupId = arguments!!.getString(INTENT_GROUP_ID)

        // For a null id the template yields the text "null", and ids of one character are shown
        // unchanged.
        var title = "$groupId"

        // Capitalise the group id for display
        if(groupId != null
            && groupId.length>1
        ) {
            title = groupId.substring(0, 1).toUpperCase() + groupId.substring(1)
        }
        requireView().findViewById<TextView>(R.id.groupName).text = title

        // The checks run one after another without else, so every match overwrites the label and
        // the last one wins: an id containing both guy_next and smokingmen ends up as Smoking Men.
        // Matching uses the lowercased title, so case in the id does not matter.
        if(title.toLowerCase().contains("guy_next")){
            requireView().findViewById<TextView>(R.id.groupName).text = "Guy Next Door"

        }

        if(title.toLowerCase().contains("transgender")){
            requireView().findViewById<TextView>(R.id.groupName).text = "Trans"

        }

        if(title.toLowerCase().contains("daddy")){
            requireView().findViewById<TextView>(R.id.groupName).text = "DADDIES"

        }

        if(title.toLowerCase().contains("cigarmen")){
            requireView().findViewById<TextView>(R.id.groupName).text = "Cigar Men"

        }

        if(title.toLowerCase().contains("nonbinary")){
            requireView().findViewById<TextView>(R.id.groupName).text = "Non Binary"

        }

        if(title.toLowerCase().contains("pipemen")){
            requireView().findViewById<TextView>(R.id.groupName).text = "Pipe Men"

        }

        if(title.toLowerCase().contains("smokingmen")){
            requireView().findViewById<TextView>(R.id.groupName).text = "Smoking Men"

        }


        token = baseActivity!!.prefs().getString("token", null)
        // Missing auth becomes an empty string, which onUserClicked treats like null and routes to
        // pre-registration.
        auth = baseActivity!!.prefs().getString("auth", null) ?: ""

        if (token != null && token!!.isNotEmpty()) {
            token = baseActivity!!.prefs().getString("token", null)

            val gl = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvReceivedAlbums).layoutManager = gl

            adapter = WallUserAdapter().apply {
                setOnItemSelected(this@GorupDetailFragment)
            }

            requireView().findViewById<RecyclerView>(R.id.rvReceivedAlbums).adapter = adapter

            // Progress stays visible until one of the bus handlers in listenBus hides it.
            showProgress2()

            // The result comes back asynchronously as an RxBus event, not as a return value.
            UserInteractor.userGroupsDetail(token!!, auth ,"$groupId")

        } else {
            PreRegisterActivity.start(requireActivity())
        }

        requireView().findViewById<RelativeLayout>(R.id.relToolbar).setOnClickListener {
            (activity as DashboardActivity).onBackPressed()
        }
    }

    override fun listenBus() {
        // Every handler hides the progress indicator first, so any of the three event types ends
        // the loading state.
        subscriptions.add(RxBus.listen(UsersEvent::class.java).subscribe {
            hideProgress2()
            if(::adapter.isInitialized)
                adapter.setUsers(it.users)
        })

        subscriptions.add(RxBus.listen(BaseUserAction::class.java).subscribe {
            hideProgress2()
            // Re-runs the full start sequence, re-reading prefs, building a new adapter and
            // issuing a fresh request, so a changed login state takes effect.
            onFragmentStarted()
        })

        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            hideProgress2()
            baseActivity?.showSnackBar(it.errorMessage)
        })
    }


    override fun onUserClicked(user: User) {
        if(auth == null || auth?.length == 0){
            PreRegisterActivity.start(requireActivity())
            return
        }
        UserDetailActivity.start(requireActivity(), user)
    }

}
