/*
 * Shows groups in a three-column grid and opens a group's detail screen when one is tapped. On
 * start it checks the stored auth and token, sets up the adapter and endless-scroll listener, then
 * loads the tab named in the arguments. A load uses the cached group list when one exists, and
 * otherwise calls the discover endpoint and shows progress. Results come back through RxBus: a
 * GroupsEvent replaces the adapter's list and writes it to the cache, and an ErrorEvent shows a
 * snackbar.
 */
package nortenix.dilf.ui.home.wall

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.layout_dilf_favorite.*

import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.DiscoverInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.GroupsEvent
import nortenix.dilf.domain.model.Group
import nortenix.dilf.listener.EndlessRecycleScrollListener
import nortenix.dilf.listener.GroupClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.util.prefs
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import nortenix.dilf.util.showSnackBar

class GroupFragment : BaseFragment(), GroupClickListener {
    private lateinit var adapter: GroupUserAdapter

     var users: ArrayList<Group>? = null
    /**
     * Starts empty, so onLoadMore skips its reload while this stays empty; the same value is
     * passed as the paging argument to the endpoint.
     */
    internal var nextToken: String? = ""
    /**
     * Replaced by the argument string, and only the exact value "Groups" makes selectedTab() load
     * anything.
     */
    internal var selectedTab: String? = "Groups"

    override fun onFragmentStarted() {
        val auth = baseActivity?.prefs()!!.getString("auth", null)
        token = baseActivity?.prefs()!!.getString("token", null)
        // Both auth and token must be non-null and non-empty, or PreRegisterActivity is started
        // instead; the back-button setup below runs in either case.
        if (auth != null && auth.isNotEmpty() && token != null) {
            if (token!!.isNotEmpty()) {
                token = baseActivity?.prefs()!!.getString("token", null)
                val layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
                fragmentProfile_rvUserList.layoutManager = layoutManager
                adapter = GroupUserAdapter(emptyList(), false)
                users = ArrayList()
                // The adapter is handed this fragment's own list, so the two start out sharing one
                // empty list.
                adapter.users = users!!
                adapter.setOnItemSelected(this)
                fragmentProfile_rvUserList.adapter = adapter
                fragmentProfile_rvUserList.addOnScrollListener(object : EndlessRecycleScrollListener(layoutManager, 20) {
                    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                        if (nextToken!!.isNotEmpty()) {
                            selectedTab(selectedTab!!)
                        }
                    }
                })
                // newInstance("Groups") shows that title and loads groups; any other title is
                // shown in the toolbar but loads nothing.
                requireArguments().getString(GroupFragment.INTENT_USER_ID)?.let {
                    tvFavorite.text = it
                    selectedTab = it
                }
                selectedTab(selectedTab!!)

            } else
                PreRegisterActivity.start(activity)
        } else
            PreRegisterActivity.start(activity)
        ivBack.visibility = View.VISIBLE
        relToolbar.setOnClickListener {
            (activity as DashboardActivity).onBackPressed()
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dilf_favorite
    }

    override fun listenBus() {

        RxBus.listen(GroupsEvent::class.java).subscribe { groupsEvent: GroupsEvent ->
            hideProgress2()
            // Events that arrive while the fragment is detached or hidden are dropped, and the
            // cache is then left unwritten too.
            if (isAdded && isVisible && adapter!=null) {
                // distinctBy keeps the first group with each name, so two groups named "A" become
                // one entry.
                adapter.users = groupsEvent.groups.distinctBy { it.name }
                Utils.paperWrite("Groups",groupsEvent.groups.distinctBy { it.name })
            }
        }

        RxBus.listen(ErrorEvent::class.java).subscribe { errorEvent: ErrorEvent ->
            hideProgress2()
            if (baseActivity != null)
                showSnackBar(baseActivity!!, errorEvent.errorMessage)
        }
    }

    fun setUsersList(data: String) {}

    private fun selectedTab(tab: String) {
        val auth = baseActivity?.prefs()!!.getString("auth", null)
        val mood = baseActivity?.prefs()!!.getString("mood", null)
        // The stored mood label becomes an endpoint value, e.g. "Meet Up" gives "meet-up"; with no
        // stored mood the parameter is "".
        val moodparam = if (mood != null) {
             setmood(mood).toLowerCase()
        } else {
            ""
        }
        if(tab.equals("Groups")){
            fragmentProfile_rvUserList.visibility = View.VISIBLE
            token?.let {  token ->
                if (auth != null) {
                    // Use the cached group list if present, otherwise fetch it
                    val usersData = Utils.paperReadType<ArrayList<Group>>("Groups", object : TypeToken<ArrayList<Group>>() {}.type)
                    // The GroupsEvent handler writes this cache, so once one fetch succeeds, later
                    // loads read the cache and do not call the endpoint.
                    if(usersData!=null){
                        users =usersData
                        adapter.users = users!!.distinct()
                    }else {
                        DiscoverInteractor.discoverGroupsEndpoint(token, nextToken!!, moodparam, auth)
                        showProgress2()
                    }
                }
            }

        }


    }

    override fun onGroupClicked(group: Group) {
        (activity as DashboardActivity).addFragment(
            GorupDetailFragment.newInstance(group.name), "group"
        )

    }


    companion object {
        private const val INTENT_USER_ID = "list"

        /**
         * The title is stored with putSerializable under "list" and read back with getString in
         * onFragmentStarted.
         */
        fun newInstance(title: String): GroupFragment {
            val fragment = GroupFragment()
            val args = Bundle()
            args.putSerializable(INTENT_USER_ID, title)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Maps a display label to its endpoint value; a label not listed returns "".
     */
    private fun setmood(title: String): String {
        var selectedTab = ""
        when (title) {
            "Meet Up" -> selectedTab = "meet-up"
            "Chat" -> selectedTab = "chat"
            "Go On Date" -> selectedTab = "date"
            "Friendships" -> selectedTab = "friendships"
            "Cruise Profiles" -> selectedTab = "cruise"
            "Looking for TOP" -> selectedTab = "looking-top"
            "Looking for BTM" -> selectedTab = "looking-btm"
            "Looking for ORAL" -> selectedTab = "looking-fororal"
            "Looking to J/O" -> selectedTab = "looking-jo"
            "Looking to GIVE ORAL" -> selectedTab = "looking-oral"
            "Looking for VERSATILE" -> selectedTab = "looking-versatile"
            "Looking for FETISH" -> selectedTab = "looking-fetish"

        }
        return selectedTab
    }
}
