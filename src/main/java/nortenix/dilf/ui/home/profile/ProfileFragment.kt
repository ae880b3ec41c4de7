/*
 * Shows a three-column grid of users under four tabs, loading each tab from a remote interactor in
 * pages and showing a locally cached list first when one exists. onFragmentStarted checks the
 * stored credentials, builds the list and tabs, and then selects a tab, which starts a fresh load
 * through selectedTab. Replies arrive later on RxBus as ProfileEventApi or ErrorEvent and are
 * handled in listenBus. The request and its reply are matched only through the shared fields
 * apiHitName, nextToken, isLoading and localData.
 */
package nortenix.dilf.ui.home.profile

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import android.content.SharedPreferences
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.ProfileInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.ProfileEventApi
import nortenix.dilf.domain.model.Event
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.EventClickListener
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.event.EventDetailFragment
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.ui.home.wall.WallUserAdapter
import nortenix.dilf.ui.selectmood.SelectMoodDialogFragment
import nortenix.dilf.util.Log
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar

class ProfileFragment : BaseFragment(), TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, UserClickListener, EventClickListener {
    private lateinit var adapter: WallUserAdapter
    /**
     * Set when the scroll listener asks for the next page and cleared on any handled reply or
     * error, so only one page request is outstanding at a time.
     */
    var isLoading = false
    /**
     * True while the grid shows the cached list; the next matching reply then replaces that list
     * instead of appending to it.
     */
    var localData = false
    /**
     * Stays null until the first load, then holds every page received so far for the current tab.
     */
    var users: java.util.ArrayList<User>? = null
    /**
     * Paging token from the latest reply; an empty value stops the scroll listener from asking for
     * more.
     */
    internal var nextToken: String? = ""
    /**
     * Tab index 0 to 3, in the order setTab adds the tabs.
     */
    internal var selectedTab: Int? = 0
    /**
     * Name of the last request sent; replies carrying any other apiName are ignored.
     */
    var apiHitName = "DILFSData"

    companion object {

        private val INTENT_TAB = "list"

        /**
         * The tab is passed as a string holding a numeric index, because onFragmentStarted parses
         * it with toInt.
         */
        fun newInstance(tab: String): ProfileFragment {
            val frag = ProfileFragment()
            val args = Bundle()
            args.putSerializable(INTENT_TAB, tab)
            frag.arguments = args
            return frag
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_dilf_profile

    // Reads a stored preference of the requested type, with fixed defaults per type
    private inline fun <reified T : Any> SharedPreferences.read(key: String): T? =
        when (T::class) {
            // A missing String reads as null and a missing Boolean as false, which the credential
            // checks and the pro flag below rely on.
            String::class -> getString(key, null) as T?
            Int::class -> getInt(key, -1) as T?
            Boolean::class -> getBoolean(key, false) as T?
            Float::class -> getFloat(key, -1f) as T?
            Long::class -> getLong(key, -1L) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }

    override fun onFragmentStarted() {
        val auth = baseActivity?.prefs()!!.read<String>("auth")
        token = baseActivity?.prefs()!!.read<String>("token")
        // Both auth and token must be stored and non-empty; otherwise the user is sent to
        // pre-registration instead.
        if (auth != null && auth.isNotEmpty() && token != null && token!!.isNotEmpty()) {
            token = baseActivity?.prefs()!!.read<String>("token")
            val layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
            view!!.findViewById<RecyclerView>(R.id.fragmentProfile_rvUserList).layoutManager = layoutManager
            adapter = WallUserAdapter()
            // The user counts as pro if either flag is set; a flag that was never stored reads as
            // false.
            adapter.setUserPro(baseActivity?.prefs()!!.read<Boolean>("adminpro")!! || baseActivity?.prefs()!!.read<Boolean>("ispro")!!)
            adapter.setOnItemSelected(this)
            view!!.findViewById<RecyclerView>(R.id.fragmentProfile_rvUserList).adapter = adapter
            view!!.findViewById<RecyclerView>(R.id.fragmentProfile_rvUserList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (dy > 0) {
                        // Example: 12 visible children plus a first visible position of 30 gives
                        // 42, so with 42 items the bottom has been reached.
                        if (layoutManager.childCount + layoutManager.findFirstVisibleItemPosition() >= layoutManager.itemCount) {

                            if (nextToken!!.isNotEmpty() && !isLoading) {
                                Log.d("TAGGGGG", "End of list" + isLoading)
                                isLoading = true
                                // Passing false keeps the current list and token, so the reply is
                                // appended as the next page.
                                selectedTab(selectedTab!!, false)
                            }
                        }
                    }
                }
            })
            view!!.findViewById<RelativeLayout>(R.id.rlMood).setOnClickListener {
                SelectMoodDialogFragment.newInstance().show(requireActivity().supportFragmentManager,
                    SelectMoodDialogFragment::class.simpleName)
            }
            // A tab given in the arguments overrides the default of 0.
            val viewedTab = requireArguments().getString(INTENT_TAB)
            if (viewedTab != null) {
                selectedTab = viewedTab.toInt()
            }

            topTextUpdateValue()
            // This must run after the adapter is assigned, because selecting a tab calls
            // selectedTab, which uses the adapter at once.
            setTab()
            view!!.findViewById<RecyclerView>(R.id.fragmentProfile_rvUserList).visibility = View.VISIBLE
        } else {
            PreRegisterActivity.start(activity)
        }
    }

    override fun listenBus() {
        subscriptions.add(RxBus.listen(ProfileEventApi::class.java).subscribe {
            hideProgress2()
            try {
                // Replies that arrive while the fragment is detached or hidden are dropped and
                // leave isLoading as it was.
                if (isAdded && isVisible) {
                    isLoading = false
                    if (apiHitName == it.apiName) {
                        // Dropping the cached list here makes the first network page replace it.
                        if (localData) {
                            users = ArrayList()
                            localData = false
                        }
                        // An empty page leaves the list unchanged but still updates the token.
                        if (it.data.users != null && it.data.users.size > 0) {
                            if (users != null && users!!.size > 0) {
                                users!!.addAll(it.data.users)
                            } else users = ArrayList(it.data.users)
                            // Users who share a pic are collapsed, and the first one kept wins.
                            // For example, a user repeated from page 1 on page 2 stays once, in
                            // its page 1 position.
                            users = ArrayList(users!!.distinctBy { user -> user.pic })
                        }
                        adapter.setUsers(users!!)
                        // Another tab's late reply leaves this tab's paging as it was.
                        nextToken = it.data.next_token
                    }
                }
            } catch (e: Exception) {
            }

        })
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            hideProgress2()
            // A failed page may be asked for again on the next scroll.
            isLoading = false
            baseActivity?.showSnackBar(it.errorMessage)
        })
    }


    private fun topTextUpdateValue() {
        val mood = baseActivity?.prefs()!!.read<String>("mood")
        if (mood != null) {
            view!!.findViewById<TextView>(R.id.wall_top_textView).text = resources.getString(R.string.wall_top_text, mood)
        } else {
            view!!.findViewById<TextView>(R.id.wall_top_textView).text = "Mood: No particular "
        }
    }

    private fun setTab() {
        view!!.findViewById<TabLayout>(R.id.tab_layout).addTab(view!!.findViewById<TabLayout>(R.id.tab_layout).newTab().setText("DILF's"))
        view!!.findViewById<TabLayout>(R.id.tab_layout).addTab(view!!.findViewById<TabLayout>(R.id.tab_layout).newTab().setText("Viewers"))
        view!!.findViewById<TabLayout>(R.id.tab_layout).addTab(view!!.findViewById<TabLayout>(R.id.tab_layout).newTab().setText("DILF'd"))
        view!!.findViewById<TabLayout>(R.id.tab_layout).addTab(view!!.findViewById<TabLayout>(R.id.tab_layout).newTab().setText("Viewed"))
        view!!.findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(this)
        // The TabLayout's first child holds the tab views. Only the first tab gets the highlight
        // drawable here; later changes go through the two callbacks below.
        ViewCompat.setBackground((view!!.findViewById<TabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(0), resources.getDrawable(R.drawable.ic_tab_background))
        view!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(selectedTab!!)?.select()
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // Tapping the current tab again reloads it from scratch.
        selectedTab(tab.position, true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // Clears the highlight from the tab being left.
        ViewCompat.setBackground((view!!.findViewById<TabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(tab.position), resources.getDrawable(android.R.color.transparent))
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The request uses the position parameter, so the field can be updated afterwards. The
        // scroll listener reads the field for later pages.
        selectedTab(tab.position, true)
        selectedTab = tab.position
        ViewCompat.setBackground((view!!.findViewById<TabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(tab.position), resources.getDrawable(R.drawable.ic_tab_background))
    }

    /**
     * When true, this is a fresh load: the token and list are reset and any cached list is shown.
     * When false, it asks for the next page with the current token.
     */
    private fun selectedTab(position: Int, isNextTokenBlank: Boolean) {
        if (isNextTokenBlank) {
            nextToken = ""
            users = ArrayList()
            adapter.setUsers(users!!)
        }
        val auth = baseActivity?.prefs()!!.read<String>("auth")
        // Reset here so that only setUsersList can mark the list as cached for this load.
        localData = false
        // Each position has its own cache key, interactor call and reply name. Positions outside 0
        // to 3, or a missing token or auth, send nothing and leave apiHitName unchanged.
        when (position) {
            0 -> {
                if (token != null && auth != null) {
                    if (isNextTokenBlank) {
                        setUsersList("DILFSData")
                    }
                    ProfileInteractor.userBrowsePokeEndpoint(token!!, nextToken!!, auth, isNextTokenBlank)
                    apiHitName = "DILFSData"
                }

            }

            1 -> {
                if (token != null && auth != null) {
                    if (isNextTokenBlank) {
                        setUsersList("ViewersData")
                    }
                    ProfileInteractor.profileViewers(token!!, nextToken!!, auth, isNextTokenBlank)
                    apiHitName = "ViewersData"
                }

            }
            2 -> {
                if (token != null && auth != null) {
                    if (isNextTokenBlank) {
                        setUsersList("DILFDData")
                    }
                    ProfileInteractor.userBrowsePokedEndpoint(token!!, nextToken!!, auth, isNextTokenBlank)
                    apiHitName = "DILFDData"
                }

            }
            3 -> {
                if (token != null && auth != null) {
                    if (isNextTokenBlank) {
                        setUsersList("ViewedData")
                    }
                    ProfileInteractor.profileViewed(token!!, nextToken!!, auth, isNextTokenBlank)
                    apiHitName = "ViewedData"
                }

            }
        }
    }



    fun setUsersList(data: String) {
        // Reads a list saved under the given key and converts it to a list of User.
        val readData = Utils.paperReadType(data, object : TypeToken<ArrayList<User>>() {}.type) as ArrayList<User>?
        if (readData != null) {
            users = readData
            // The adapter gets a deduplicated copy, while the users field keeps any duplicates for
            // later merging.
            adapter.setUsers(users!!.distinct())
            localData = true
        } else {
            // With nothing cached, a progress indicator shows until a reply or error hides it.
            showProgress2()
        }
    }


    override fun onUserClicked(user: User) {
        UserDetailActivity.start(activity, user)
    }

    override fun onEventClicked(event: Event) {
        // The hosting activity must be a DashboardActivity for the event detail to be added.
        val activity = activity as DashboardActivity
        activity.addFragment(EventDetailFragment.newInstance(event), "event")
    }
}
