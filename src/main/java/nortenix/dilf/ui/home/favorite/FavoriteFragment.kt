/*
 * Shows a three-column grid of users for one list tab: Favorites, Most Dilf’d, Most Viewed or New
 * Members, picked by the tab argument. On start it needs a non-empty auth and token in prefs.
 * Without them it opens pre-registration; with them it sets up the grid and scroll paging and
 * loads the first page. Requests go out through the profile and discover interactors, and results
 * come back later as ProfileEvent or WallEvent on RxBus. Those handlers append to users, store the
 * next cursor in nextToken and push the whole list to the adapter. A cached list per tab is shown
 * first, and localData marks it so the first network page replaces it rather than being added to
 * it.
 */
package nortenix.dilf.ui.home.favorite

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import java.util.Locale
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.DiscoverInteractor
import nortenix.dilf.data.remote.interactor.ProfileInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.ProfileEvent
import nortenix.dilf.domain.event.WallEvent
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.ui.home.wall.WallUserAdapter
import nortenix.dilf.util.Log
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import rx.functions.Action1

class FavoriteFragment : BaseFragment(), UserClickListener {
    companion object {
        /**
         * This key holds the tab name passed to newInstance.
         */
        private const val INTENT_TAB = "list"
        /**
         * The tab is stored with putSerializable and read back later with getString, which works
         * because a String is Serializable.
         */
        fun newInstance(tab: String): FavoriteFragment {
            val fragment = FavoriteFragment()
            val bundle = Bundle()
            bundle.putSerializable(INTENT_TAB, tab)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var adapter: WallUserAdapter
    /**
     * True while a next-page request is in flight; only the scroll listener sets it.
     */
    var isLoading = false
    /**
     * True while users holds the cached list from setUsersList, so the next non-empty page
     * replaces users instead of appending to it.
     */
    var localData = false
    var users: ArrayList<User>? = null
    /**
     * Paging cursor: a refresh resets it to empty, and each ProfileEvent or WallEvent overwrites
     * it with that response's next_token.
     */
    internal var nextToken: String? = ""
    internal var selectedTab: String? = "Favorites"
    /**
     * Server form of the stored mood from setmood; it stays empty when no mood pref exists.
     */
    var mood: String? = ""
    var apiHitName = "Favorites"
    override fun onFragmentStarted() {
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        // Both prefs must be non-null and non-empty before any list is set up or loaded.
        val auth = baseActivity?.prefs()!!.getString("auth", null)
        token = baseActivity?.prefs()!!.getString("token", null)
        if (auth != null && auth.isNotEmpty() && token != null &&
                token!!.isNotEmpty()) {
            token = baseActivity?.prefs()!!.getString("token", null)
            val gridLayoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.fragmentProfile_rvUserList).layoutManager = gridLayoutManager
            adapter = WallUserAdapter()
            // The user counts as pro if either flag is set; ispro is only read when adminpro is
            // false.
            var ispro = baseActivity?.prefs()!!.getBoolean("adminpro", false)
            if (!ispro) {
                ispro = baseActivity?.prefs()!!.getBoolean("ispro", false)
            }
            adapter.setUserPro(ispro)
            adapter.setOnItemSelected(this)
            requireView().findViewById<RecyclerView>(R.id.fragmentProfile_rvUserList).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.fragmentProfile_rvUserList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (dy > 0) // check for scroll down
                    {
                        val totalItemCount = gridLayoutManager.itemCount
                        // childCount plus the first visible position is one past the last visible
                        // row. For example, with 30 items, first visible 21 and 9 children, 30 >=
                        // 30, so the next page is asked for.
                        val lastVisibleItemPositions = gridLayoutManager.childCount + gridLayoutManager.findFirstVisibleItemPosition()
                        if (lastVisibleItemPositions >= totalItemCount) {
                            // An empty nextToken means no further page exists. isLoading blocks
                            // repeat requests while scrolling until a ProfileEvent, WallEvent or
                            // ErrorEvent clears it.
                            if (nextToken!!.isNotEmpty() && !isLoading) {
                                Log.d("TAGGGGG", "End of list" + isLoading)
                                isLoading = true
                                selectedTab(selectedTab!!, false)
                            }
                        }
                    }
                }
            })
            // When present, the argument replaces the default "Favorites" and is shown as the
            // header text.
            val tab = requireArguments().getString(INTENT_TAB)
            if (tab != null) {
                requireView().findViewById<TextView>(R.id.tvFavorite).text = "${tab}"
                selectedTab = tab
            }
            val mood = baseActivity?.prefs()!!.getString("mood", null)
            if (mood != null) {
                this.mood = setmood(mood).lowercase(Locale.getDefault())
            }
            // The first load runs with refresh true, so the cached list is shown before the
            // network page arrives.
            selectedTab(selectedTab!!, true)
        } else {
            PreRegisterActivity.start(activity)
        }
        // The back listener is attached on both paths, but the arrow only becomes visible for tabs
        // other than Favorites, in selectedTab.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as DashboardActivity).onBackPressed()
            }

        })
    }

    override fun listenBus() {
        // The ProfileEvent and WallEvent handlers run the same steps. Events that arrive while the
        // fragment is not added or not visible are dropped, leaving its list and isLoading
        // unchanged.
        subscriptions.add(RxBus.listen(ProfileEvent::class.java).subscribe(object : Action1<ProfileEvent> {
            override fun call(event: ProfileEvent) {
                hideProgress2()
                try {
                    if (isAdded && isVisible) {
                        isLoading = false
                        nextToken = event.data!!.next_token
                        // An empty or missing users list still updates nextToken but keeps users
                        // as it is. Example: 20 cached users with localData true, then a page of
                        // 15 arrives; users becomes an empty list and then a copy of the 15. A
                        // later page of 15 makes it 30.
                        if (event.data?.users != null && event.data?.users!!.isNotEmpty()) {
                            if (localData) {
                                users = ArrayList()
                                localData = false
                            }
                            if (users != null && users!!.isNotEmpty()) {
                                users!!.addAll(event.data?.users!!)
                            } else {
                                users = ArrayList(event.data?.users!!)
                            }
                        }
                        // The adapter always gets the whole accumulated list, not only the new
                        // page.
                        adapter.setUsers(users!!)
                    }
                } catch (ex: Exception) {
                }
            }
        }))
        // Same steps as the ProfileEvent handler above.
        subscriptions.add(RxBus.listen(WallEvent::class.java).subscribe(object : Action1<WallEvent> {
            override fun call(event: WallEvent) {
                hideProgress2()
                try {
                    if (isAdded && isVisible) {
                        isLoading = false
                        nextToken = event.data!!.next_token
                        if (event.data?.users != null && event.data?.users!!.isNotEmpty()) {
                            if (localData) {
                                users = ArrayList()
                                localData = false
                            }
                            if (users != null && users!!.isNotEmpty()) {
                                users!!.addAll(event.data?.users!!)
                            } else {
                                users = ArrayList(event.data?.users!!)
                            }
                        }
                        adapter.setUsers(users!!)
                    }
                } catch (ex: Exception) {

                }
            }

        }))
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe(object : Action1<ErrorEvent> {
            override fun call(event: ErrorEvent) {
                // Errors are shown whether or not this fragment is visible. A failed page may be
                // asked for again on the next scroll.
                hideProgress2()
                isLoading = false
                baseActivity?.showSnackBar(event.errorMessage)
            }
        }))
    }

    /**
     * refresh true starts a fresh load: it clears the token and the list, and shows the cached list
     * for the tab. refresh false fetches the page after nextToken.
     */
    private fun selectedTab(tab: String, refresh: Boolean) {
        // Clearing the adapter right away stops the previous contents from showing while the new
        // load runs.
        if (refresh) {
            nextToken = ""
            users = ArrayList()
            adapter.setUsers(users!!)
        }
        // Reset before setUsersList, which sets it again only when a cache exists; paging calls
        // leave it false.
        localData = false
        // This checks the selectedTab field, not the tab parameter, though onFragmentStarted sets
        // both to the same value.
        if (!selectedTab.equals("Favorites")) {
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        }
        val auth = baseActivity?.prefs()!!.getString("auth", null)
        requireView().findViewById<RecyclerView>(R.id.fragmentProfile_rvUserList).visibility = View.VISIBLE
        // Each tab label picks a cache key and an interactor call. Any other label loads nothing,
        // and the list stays empty.
        when (tab) {
            "Favorites" -> {
                if (token != null && auth != null) {
                    if (refresh) {
                        setUsersList("Favorites")
                    }
                    // The refresh flag is handed on to the interactor together with the cursor.
                    ProfileInteractor.profileFavorite(token!!, nextToken!!, auth, refresh)
                }
            }
            "Most Dilf’d" -> {
                if (token != null && auth != null) {
                    if (refresh) {
                        setUsersList("MostDilfd")
                    }
                    DiscoverInteractor.mostPokedEndpoint(token!!, nextToken!!, mood!!, auth, refresh)
                }
            }
            "Most Viewed" -> {
                if (token != null && auth != null) {
                    if (refresh) {
                        setUsersList("MostViewed")
                    }
                    DiscoverInteractor.mostViewedUsersEndpoint(token!!, nextToken!!, mood!!, auth, refresh)
                }
            }
            "New Members" -> {
                if (token != null && auth != null) {
                    if (refresh) {
                        setUsersList("NewMembers")
                    }
                    // This call takes mood before nextToken, unlike the other two discover calls.
                    DiscoverInteractor.browseNewEndpoint(token!!, mood!!, nextToken!!, auth, refresh)
                }
            }
            else -> {}
        }
    }

    /**
     * Reads the list saved under the given key through Utils.paperReadType.
     */
    fun setUsersList(data: String) {
        // shows the locally cached list for this tab, or a progress indicator if none is cached
        val cachedUsers: ArrayList<User>? = Utils.paperReadType(data, object : TypeToken<ArrayList<User>>() {}
                .type)
        if (cachedUsers != null) {
            users = cachedUsers
            // users keeps the cached list as it is, but the adapter gets a distinct() copy, so
            // entries equal to one another appear only once in the grid.
            adapter.setUsers(users!!.distinct())
            localData = true
        } else {
            showProgress2()
        }
    }

    override fun onUserClicked(user: User) {
        UserDetailActivity.start(activity, user)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dilf_favorite
    }

    /**
     * Maps the displayed mood label to its request value. Unknown labels give an empty string; the
     * lowercase step at the call site leaves these values unchanged.
     */
    private fun setmood(mood: String): String {
        return when (mood) {
            "Go On Date" -> "date"
            "Chat" -> "chat"
            "Meet Up" -> "meet-up"
            "Cruise Profiles" -> "cruise"
            "Friendships" -> "friendships"
            "Looking to J/O" -> "looking-jo"
            "Looking to GIVE ORAL" -> "looking-oral"
            "Looking for TOP" -> "looking-top"
            "Looking for BTM" -> "looking-btm"
            "Looking for VERSATILE" -> "looking-versatile"
            "Looking for FETISH" -> "looking-fetish"
            "Looking for ORAL" -> "looking-fororal"
            else -> ""
        }
    }
}
