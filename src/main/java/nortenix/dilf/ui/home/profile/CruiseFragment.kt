/*
 * Shows a user-browsing screen with four tabs: a cruise dashboard of preset user grids, a nearby
 * list, an online list and a filtered search. onFragmentStarted first checks the stored auth and
 * token and sends the user to registration if either is missing; otherwise it wires a three-column
 * paged grid, the tab bar, and the filter, search and mood controls. Every tab change goes through
 * selectedTab, which can reset the shared users list and nextToken, show cached data, and then
 * request fresh data. Paged results arrive over RxBus as ProfileEventApi and are appended only
 * when their apiName matches apiEndpoint, while search results from filterSearch replace the list
 * directly. isLoading, isSearching, localData, nextToken and apiEndpoint are the state these paths
 * share.
 */
package nortenix.dilf.ui.home.profile

import android.content.Intent
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.arasthel.spannedgridlayoutmanager.SpanSize
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.layout_cruise_profile.*

import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.DiscoverInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.ProfileEventApi
import nortenix.dilf.domain.event.SearchEvent
import nortenix.dilf.domain.model.Event
import nortenix.dilf.domain.model.FilterModel
import nortenix.dilf.domain.model.Group
import nortenix.dilf.domain.model.User
import nortenix.dilf.domain.model.UserLocation
import nortenix.dilf.domain.response.CruiseUsersResponse
import nortenix.dilf.domain.response.DataObjectForCruise
import nortenix.dilf.domain.response.UsersResponse
import nortenix.dilf.listener.EventClickListener
import nortenix.dilf.listener.GroupClickListener
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.event.EventDetailFragment
import nortenix.dilf.ui.home.favorite.FavoriteFragment
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.ui.home.search.SearchFilterActivity
import nortenix.dilf.ui.home.wall.GorupDetailFragment
import nortenix.dilf.ui.home.wall.GroupFragment
import nortenix.dilf.ui.home.wall.GroupUserAdapter
import nortenix.dilf.ui.home.wall.WallUserAdapter
import nortenix.dilf.ui.selectmood.SelectMoodDialogFragment
import nortenix.dilf.util.Encr
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

import kotlin.math.roundToInt

/**
 * Listens for tab changes and for user, event and group clicks, so every adapter built here
 * reports its item clicks back to this fragment.
 */
class CruiseFragment : BaseFragment(), TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, UserClickListener, EventClickListener, GroupClickListener {

    /**
     * Adapter of the main paged grid. It is assigned in onFragmentStarted, and any use before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: WallUserAdapter

    /**
     * Users shown in the main grid. It is usually replaced with a new list rather than cleared,
     * and the adapter is then given that list or a distinct copy of it.
     */
    var users: ArrayList<User>? = null

    companion object {
        fun newInstance(): CruiseFragment {
            return CruiseFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_cruise_profile
    }

    private var filterModel: FilterModel? = null

    /**
     * Guards scroll paging so only one page request is in flight at a time.
     */
    var isLoading = false

    /**
     * While true, incoming ProfileEventApi pages are ignored so they cannot mix into search
     * results.
     */
    private var isSearching = false

    /**
     * Paging cursor taken from the last page received. Empty means either the first page or that
     * no more pages exist, and it is reset to empty on every refreshing tab change.
     */
    internal var nextToken: String? = ""

    /**
     * Position of the last selected tab, reused by the scroll listener to ask for the next page of
     * the same tab.
     */
    internal var selectedTab: Int? = 0

    val gson = Gson()

    /**
     * Name of the current tab's data source. It is matched against ProfileEventApi.apiName and is
     * also the cache key passed to setUsersList.
     */
    var apiEndpoint = "cruiseData"

    /**
     * True while users holds cached data from setUsersList, so the first page that arrives
     * replaces the list instead of being appended to it.
     */
    var localData = false

    // Reads a typed value from the shared preferences of the hosting activity
    private inline fun <reified T : Any> readPref(key: String): T? {
        // Throws NullPointerException when baseActivity is null, so this must only be called while
        // attached. Missing keys return the defaults: null for String, -1 for Int, Float and Long,
        // and false for Boolean. Any other type throws.
        val preferences: SharedPreferences = baseActivity?.prefs()!!
        return when (T::class) {
            String::class -> preferences.getString(key, null) as T?
            Int::class -> preferences.getInt(key, -1) as T?
            Boolean::class -> preferences.getBoolean(key, false) as T?
            Float::class -> preferences.getFloat(key, -1.0f) as T?
            Long::class -> preferences.getLong(key, -1L) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    override fun onFragmentStarted() {

        val auth = readPref<String>("auth")

        token = readPref<String>("token")

        // Empty strings count as missing here. After this check auth is smart-cast to a non-null
        // String for the rest of the method.
        if (auth.isNullOrEmpty() || token.isNullOrEmpty()) {
            PreRegisterActivity.start(activity)
            return
        }


        token = readPref<String>("token")

        // Three columns, scrolling vertically. The scroll listener below keeps a reference to this
        // same manager.
        val gridLayoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        fragmentProfile_rvUserList.layoutManager = gridLayoutManager

        adapter = WallUserAdapter()
        users = arrayListOf()
        adapter.setUsers(users!!)
        // Boolean reads fall back to false, so the !! cannot fail. The user counts as pro if
        // either the adminpro or the ispro flag is set.
        var ispro = readPref<Boolean>("adminpro")!!
        if (!ispro) {
            ispro = readPref<Boolean>("ispro")!!
        }
        adapter.setUserPro(ispro)
        adapter.setOnItemSelected(this)


        fragmentProfile_rvUserList.adapter = adapter

        fragmentProfile_rvUserList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A next page is requested once the last loaded item is on screen while scrolling
                // down. For example, with 6 visible children, first visible position 6 and 12
                // items, 6 + 6 >= 12 triggers a request.
                val visibleItemCount = gridLayoutManager.childCount
                val totalItemCount = gridLayoutManager.itemCount
                val pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition()
                if (dy > 0) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // An empty nextToken means there is no further page. isLoading is set here
                        // and cleared when a ProfileEventApi or ErrorEvent arrives, so each page is
                        // requested once. Passing false keeps the current list and token.
                        if (nextToken!!.length > 0 && !isLoading) {
                            isLoading = true
                            selectedTab(selectedTab!!, false)

                        }
                    }
                }
            }
        })

        // Selecting tab 0 inside setTab reaches selectedTab(0, true) through the tab listener
        // callbacks, which loads the cruise view.
        setTab()

        topTextUpdateValue()

        // Open the search filter
        ivFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The model is created lazily so the filter screen always receives one, and it is
                // then kept for later searches. Request code 54 identifies the filter result.
                if (filterModel == null) {
                    filterModel = FilterModel()
                }
                val intent = Intent(context, SearchFilterActivity::class.java)
                intent.putExtra("filtermodel", filterModel)
                startActivityForResult(intent, 54)
            }
        })


        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // A text change restarts the search only once a filter model exists, that is,
                // after the filter button, the Search tab or a SearchEvent has created one. The
                // list is emptied before the new results arrive.
                token?.let {
                    if (filterModel != null) {
                        users = arrayListOf()
                        adapter.setUsers(users!!)
                        filterModel!!.token = it
                        filterSearch(it, filterModel!!, auth)
                    }
                }

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        rlMood.setOnClickListener {
            val selectMoodDialogFragment = SelectMoodDialogFragment.newInstance()
            selectMoodDialogFragment.show(requireActivity().supportFragmentManager, SelectMoodDialogFragment::class.simpleName)
        }
    }


    private fun topTextUpdateValue() {
        val mood = readPref<String>("mood")

        if (mood != null) {
            wall_top_textView.text = resources.getString(R.string.wall_top_text, mood)
        } else {
            wall_top_textView.text = ("Mood: No Particular ")
        }

        // The two profile shortcuts open ProfileFragment as a root fragment with argument "0" or
        // "1" under the same tag and update the navigation state. The other shortcuts push a
        // fragment on top instead.
        ivDilfdYou.setOnClickListener {
            val profileFragment = ProfileFragment.newInstance("0")
            (activity as DashboardActivity).addRootFragment(profileFragment, "dilfs")
            (activity as DashboardActivity).setNavigationChecked()
        }

        ivViewedYou.setOnClickListener {
            val profileFragment = ProfileFragment.newInstance("1")
            (activity as DashboardActivity).addRootFragment(profileFragment, "dilfs")
            (activity as DashboardActivity).setNavigationChecked()
        }

        ivNewMembers.setOnClickListener {
            val favoriteFragment = FavoriteFragment.newInstance("New Members")
            (activity as DashboardActivity).addFragment(favoriteFragment, "favorites")
        }

        ivPopularGroups.setOnClickListener {
            val groupFragment = GroupFragment.newInstance("Groups")
            (activity as DashboardActivity).addFragment(groupFragment, "groups")
        }

        ivMostDilfd.setOnClickListener {
            val favoriteFragment = FavoriteFragment.newInstance("Most Dilf’d")
            (activity as DashboardActivity).addFragment(favoriteFragment, "favorites")
        }

        ivMostViewed.setOnClickListener {
            val favoriteFragment = FavoriteFragment.newInstance("Most Viewed")
            (activity as DashboardActivity).addFragment(favoriteFragment, "favorites")
        }

    }

    /**
     * All three subscriptions go into subscriptions, which BaseFragment holds, so their lifetime
     * follows that collection.
     */
    override fun listenBus() {
        subscriptions.add(RxBus.listen(ProfileEventApi::class.java).subscribe(object : Action1<ProfileEventApi> {
            override fun call(myData: ProfileEventApi) {
                hideProgress2()
                // Events can arrive after the view is gone. The etSearch null check and the
                // isAdded and isVisible checks keep the handler away from missing views. isLoading
                // is cleared only when these checks pass.
                if (baseActivity != null && etSearch != null && isAdded && isVisible) {
                    isLoading = false
                    // A page goes into the list, and its nextToken is kept, only if it belongs to
                    // the endpoint of the current tab and no search is running.
                    if (apiEndpoint == myData.apiName && !isSearching) {
                        if (localData) {
                            users = arrayListOf()
                            localData = false
                        }

                        // An empty page leaves the list as it is, but its nextToken is still
                        // stored below.
                        if (!myData.data.users.isEmpty()) {
                            // When the list already holds users, the page is appended; otherwise
                            // the page becomes the list. For example, 20 shown users plus a page
                            // of 20 gives 40.
                            if (!users.isNullOrEmpty() && users!!.size > 0) {
                                users?.addAll(myData.data.users)
                            } else {
                                users = ArrayList(myData.data.users)
                            }
                        }

                        // distinct() removes duplicates by equals for display only, while users
                        // itself keeps any repeats across pages.
                        adapter.setUsers(users!!.distinct())
                        nextToken = myData.data.next_token
                    }
                }
            }
        }))

        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe(object : Action1<ErrorEvent> {
            override fun call(myData: ErrorEvent) {
                hideProgress2()
                // A failed page may be asked for again on the next scroll.
                isLoading = false
                baseActivity?.let {
                    baseActivity?.let { host -> host.showSnackBar(myData.errorMessage) }
                }
            }
        }))
        subscriptions.add(RxBus.listen(SearchEvent::class.java).subscribe(object : Action1<SearchEvent> {
            override fun call(myData: SearchEvent) {
                // Only an attached cruise screen searches.
                if (myData.search && isAdded) {
                    setSearchFilter(myData)
                }
            }
        }))
    }

    /**
     * The filter model from the event replaces the current one. Because of the auth!! read, this
     * throws when no auth is stored.
     */
    private fun setSearchFilter(searchEvent: SearchEvent) {
        val auth = readPref<String>("auth")!!
        users = arrayListOf()
        adapter.setUsers(users!!)
        filterModel = searchEvent.filterModel
        token?.let {
            isSearching = true
            filterModel!!.token = it
            filterSearch(it, filterModel!!, auth)
            showProgress2()
        }
    }

    // Set tabs
    private fun setTab() {
        // The order of these tabs matters: positions 0 to 3 map to the branches of the when block
        // in selectedTab.
        tab_layout.addTab(tab_layout.newTab().setText("Cruise"))
        tab_layout.addTab(tab_layout.newTab().setText("Nearby"))
        tab_layout.addTab(tab_layout.newTab().setText("Global"))
        tab_layout.addTab(tab_layout.newTab().setText("Search"))
        tab_layout.addOnTabSelectedListener(this)
        tab_layout.getTabAt(0)?.select()
        // The first child of the TabLayout holds the tab views. The first tab is highlighted by
        // hand here, and later highlights are swapped in onTabSelected and onTabUnselected.
        ViewCompat.setBackground((tab_layout.getChildAt(0) as ViewGroup).getChildAt(0), resources.getDrawable(R.drawable.ic_tab_background))

    }


    override fun onTabReselected(tab: TabLayout.Tab) {
        selectedTab(tab.position, true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        ViewCompat.setBackground((tab_layout.getChildAt(0) as ViewGroup).getChildAt(tab.position), resources.getDrawable(android.R.color.transparent))
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        selectedTab(tab.position, true)
        // The data load above uses the position argument, so setting this field afterwards only
        // affects later scroll paging.
        selectedTab = tab.position
        ViewCompat.setBackground((tab_layout.getChildAt(0) as ViewGroup).getChildAt(tab.position), resources.getDrawable(R.drawable.ic_tab_background))
    }

    // Set selected tab view on recycleview
    private fun selectedTab(position: Int, refreshToken: Boolean) {

        var moodSlug: String? = ""

        // A refresh starts paging from scratch and clears the grid. A non-refresh call keeps both
        // so the next page can be appended.
        if (refreshToken){
            nextToken  = ""
            users = arrayListOf()
            adapter.setUsers(users!!)
        }

        val auth = readPref<String>("auth")

        // Every call first hides the search card and the cruise view and ends any search, and each
        // branch then shows what it needs.
        this.cvSearch.visibility = View.GONE
        isSearching = false
        fragmentProfile_rvUserList.visibility = View.VISIBLE
        svCruise.visibility = View.GONE
        val mood = readPref<String>("mood")
        if (mood != null) {
            // The stored mood is turned into the server value by setmood. moodSlug stays "" when
            // no mood is stored or the mood is not known.
            moodSlug = setmood(mood).toLowerCase()
        }

        localData = false

        // A position outside 0 to 3 only applies the resets above. Each branch also does nothing
        // when token or auth is missing.
        when (position) {
            0 -> {
                token?.let { token ->
                    if (auth != null) {
                        // The cruise tab does not page through the interactor. It hides the grid
                        // and fills the scroll view with section grids instead.
                        apiEndpoint = "cruiseData"
                        svCruise.visibility = View.VISIBLE
                        fragmentProfile_rvUserList.visibility = View.GONE
                        cruiseView(token, moodSlug)
                    }
                }

            }
            1 -> {
                token?.let { token ->
                    if (auth != null) {
                        apiEndpoint = "nearByData"
                        if (refreshToken)
                            // Cached users are shown first, and setUsersList sets localData so the
                            // first fresh page replaces them.
                            setUsersList(apiEndpoint)
                        // The argument order differs between the two interactor calls: the nearby
                        // call takes moodSlug before nextToken, while the online call takes
                        // nextToken before moodSlug.
                        DiscoverInteractor.browseNearbyEndpoint(token, moodSlug!!, nextToken!!, auth, refreshToken)
                    }
                }
            }
            2 -> {
                token?.let { token ->
                    if (auth != null) {
                        apiEndpoint = "browseOnlineData"
                        if (refreshToken)
                            setUsersList(apiEndpoint)
                        DiscoverInteractor.browseOnlineEndpoint(token, nextToken!!, moodSlug!!, auth, refreshToken)
                    }
                }
            }
            // Every visit to the Search tab starts from a new empty FilterModel, so an earlier
            // filter is dropped. The auth!! read throws when no auth is stored.
            3 -> {
                token?.let {
                    this.cvSearch.visibility = View.VISIBLE
                    token?.let {
                        isSearching = true
                        filterModel = FilterModel()
                        filterModel!!.token = it
                        filterSearch(it, filterModel!!, auth!!)
                        apiEndpoint = "searchData"
                        showProgress2()
                    }
                }
            }
        }
    }

    /**
     * Reads a cached user list stored under the given endpoint name. When nothing is cached,
     * progress is shown until a page arrives.
     */
    fun setUsersList(data: String) {
        val usersData: ArrayList<User>? = Utils.paperReadType(data, object : TypeToken<ArrayList<User>>() {}.type)
        if (usersData != null) {
            users = usersData
            adapter.setUsers(users!!.distinct())
            localData = true
        } else {
            showProgress2()
        }
    }


    // Cruise View
    fun cruiseView(token: String, mood: String?) {
        // The cached cruise data is shown immediately, then replaced when the network reply
        // arrives.
        val data = Utils.paperRead("cruiseData", DataObjectForCruise::class.java)
        if (data != null) {
            setCruiseView(data)
        } else {
            showProgress2()
        }
        // Without a last location, the safe call gives null and toString() turns it into the text
        // "null", which is then sent as lat and lng.
        val myLat = UserLocation.lastLocation?.latitude.toString()
        val myLong = UserLocation.lastLocation?.longitude.toString()
        val auth = readPref<String>("auth")
        var hashMap = HashMap<String, String>()
        hashMap.put("token", token)
        // The caller passes moodSlug, which starts as "" and is never set to null, so this !!
        // holds for calls from selectedTab.
        hashMap.put("mood", mood!!)
        hashMap.put("next_token", nextToken!!)
        hashMap.put("lat", myLat)
        hashMap.put("lng", myLong)
        hashMap.put("auth", auth!!)
        // The same values go both into the map passed to Encr.getParamsEncr and as separate
        // arguments of the request.
        DilfApi.dilfService.browseCruiseUsersV1(Encr.getParamsEncr(hashMap), token, nextToken!!, mood, myLat, myLong, auth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<CruiseUsersResponse> {
                    override fun call(data: CruiseUsersResponse) {
                        // The view is updated only while visible, but the reply is cached either
                        // way for the next cruiseView call.
                        if (isAdded && isVisible)
                            setCruiseView(data.data)

                        Utils.paperWrite("cruiseData", data.data)
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        hideProgress2()
                        DiscoverInteractor.onError(t!!)
                    }
                })
    }


    /**
     * Each section is made visible only when its list is non-empty and is never hidden again here.
     * Only userspoked is null-checked; the other lists are read with !!, which throws when they
     * are null.
     */
    fun setCruiseView(cruiseData: DataObjectForCruise) {
        cruiseData?.let {
            if (it.userspoked != null && it.userspoked!!.size > 0) {
                llDilfdYou.visibility = View.VISIBLE
                // rlDilfdYou
                val gridLayout = gridLayoutManager()
                rlDilfdYou.layoutManager = gridLayout
                val userAdapter = WallUserAdapter()
                userAdapter.setUsers(ArrayList(it.userspoked!!))

                userAdapter.setOnItemSelected(this)
                rlDilfdYou.adapter = userAdapter
            }


            if (it.usersviwed!!.size > 0) {
                llViewedYou.visibility = View.VISIBLE
                // rlViewedYou
                val gridLayout = gridLayoutManager()
                rlViewedYou.layoutManager = gridLayout
                val userAdapter = WallUserAdapter()
                userAdapter.setUsers(ArrayList(it.usersviwed!!))
                userAdapter.setOnItemSelected(this)
                rlViewedYou.adapter = userAdapter

            }


            if (it.usersnew!!.size > 0) {
                llNewMembers.visibility = View.VISIBLE
                // rlNewMembers
                val gridLayout = gridLayoutManager()
                rlNewMembers.layoutManager = gridLayout
                val userAdapter = WallUserAdapter()
                userAdapter.setUsers(ArrayList(it.usersnew!!))
                userAdapter.setOnItemSelected(this)
                rlNewMembers.adapter = userAdapter
            }


            // This converts 22 dp to pixels. For example, with density 3 and a 1080-pixel width,
            // fpixels is 66 and the height is 1080 - 360 - 66 = 654.
            val displayMetrics = resources.displayMetrics
            val fpixels = displayMetrics.density * 22


            val params = rlMostDilfd.layoutParams
            params.height = getWidth() - (getWidth() / 3) - (fpixels).roundToInt()
            rlMostDilfd.layoutParams = params

            // The same layout params object is shared by all three views, so they get the same
            // height.
            rlMostViewed.layoutParams = params

            rlPopularGroups.layoutParams = params


            if (it.mostpoked!!.size > 0) {
                llMostDilfd.visibility = View.VISIBLE
                // rlMostDilfd
                val gridLayout = spannedLayout()
                rlMostDilfd.layoutManager = gridLayout
                val userAdapter = WallUserAdapter()
                userAdapter.setUsers(it.mostpoked!!)
                userAdapter.setOnItemSelected(this)
                rlMostDilfd.adapter = userAdapter
            }


            if (it.mostviwed!!.size > 0) {
                llMostViewed.visibility = View.VISIBLE
                //  rlMostViewed
                val gridLayout = spannedLayout()
                rlMostViewed.layoutManager = gridLayout
                val userAdapter = WallUserAdapter()
                userAdapter.setUsers(it.mostviwed!!)
                userAdapter.setOnItemSelected(this)
                rlMostViewed.adapter = userAdapter
            }

            // All three group tiles get the userspoked list as their user list, or none when it is
            // absent.
            var list = mutableListOf<Group>().apply {
                add(Group(it.userspoked ?: emptyList(), "cigarmen"))
                add(Group(it.userspoked ?: emptyList(), "daddy"))
                add(Group(it.userspoked ?: emptyList(), "LEATHER MEN"))
            }

            //  rlPopularGroups
            val gridLayout = spannedLayout()
            rlPopularGroups.layoutManager = gridLayout
            // The adapter is created with an empty list, and its users are set right after.
            val groupAdapter = GroupUserAdapter(emptyList(), true)
            groupAdapter.users = list!!
            groupAdapter.setOnItemSelected(this)
            rlPopularGroups.adapter = groupAdapter
            llPopularGroups.visibility = View.VISIBLE

        }

        // This runs even when cruiseData is null. The host must be a DashboardActivity, or the cast
        // throws.
        hideProgress2()
        (activity as DashboardActivity).initiateApi()
    }

    fun gridLayoutManager(): GridLayoutManager {
        return GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
    }

    /**
     * Three columns, scrolling vertically, with a repeating tile pattern used for the most-poked,
     * most-viewed and group grids.
     */
    fun spannedLayout(): SpannedGridLayoutManager {
        val layoutManager = SpannedGridLayoutManager(SpannedGridLayoutManager.Orientation.VERTICAL, 3)
        layoutManager.setItemOrderIsStable(true)
        // Larger tiles at fixed positions in every block of 8 items
        layoutManager.spanSizeLookup = SpannedGridLayoutManager.SpanSizeLookup { position ->
            when (position % 8) {
                // Because the pattern repeats every 8 positions, position 8 again gets SpanSize(2,
                // 2) and position 11 gets SpanSize(3, 2).
                0 -> SpanSize(2, 2)
                3 -> SpanSize(3, 2)
                5 -> SpanSize(2, 2)
                7 -> SpanSize(3, 2)
                else -> SpanSize(1, 1)
            }
        }
        return layoutManager
    }

    /**
     * Returns the width of the default display in pixels. It calls requireActivity, so it throws
     * when the fragment is detached.
     */
    fun getWidth(): Int {
        val display = requireActivity().getWindowManager().getDefaultDisplay()
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)

        return metrics.widthPixels
    }

    // Search users with the filter
    fun filterSearch(token: String, filterModel: FilterModel, auth: String) {
        // Every filter field is added as "" when null or empty, so the map always holds the same
        // keys. The username is taken from the search box on each call, overwriting the model's
        // value.
        var hashMap = HashMap<String, String>()

        filterModel.username = etSearch.text.toString()
        hashMap.put("token", token)
        hashMap.put("username", if (filterModel.username.isNullOrEmpty()) "" else filterModel.username)
        hashMap.put("min_age", if (filterModel.min_age.isNullOrEmpty()) "" else filterModel.min_age)
        hashMap.put("max_age", if (filterModel.max_age.isNullOrEmpty()) "" else filterModel.max_age)
        hashMap.put("body_height_min", if (filterModel.body_height_min.isNullOrEmpty()) "" else filterModel.body_height_min)
        hashMap.put("body_height_max", if (filterModel.body_height_max.isNullOrEmpty()) "" else filterModel.body_height_max)
        hashMap.put("body_weight_min", if (filterModel.body_weight_min.isNullOrEmpty()) "" else filterModel.body_weight_min)
        hashMap.put("body_weight_max", if (filterModel.body_weight_max.isNullOrEmpty()) "" else filterModel.body_weight_max)
        hashMap.put("sex_preferences", if (filterModel.sex_preferences.isNullOrEmpty()) "" else filterModel.sex_preferences)
        hashMap.put("iam", if (filterModel.iam.isNullOrEmpty()) "" else filterModel.iam)
        hashMap.put("iaminto", if (filterModel.iaminto.isNullOrEmpty()) "" else filterModel.iaminto)
        hashMap.put("fetish", if (filterModel.fetish.isNullOrEmpty()) "" else filterModel.fetish)
        hashMap.put("body_hair", if (filterModel.body_hair.isNullOrEmpty()) "" else filterModel.body_hair)
        hashMap.put("ethnicity", if (filterModel.ethnicity.isNullOrEmpty()) "" else filterModel.ethnicity)
        hashMap.put("relationship_status", if (filterModel.relationship_status.isNullOrEmpty()) "" else filterModel.relationship_status)
        hashMap.put("country", if (filterModel.country.isNullOrEmpty()) "" else filterModel.country)
        hashMap.put("city", if (filterModel.city.isNullOrEmpty()) "" else filterModel.city)
        hashMap.put("auth", auth)
        // The model itself carries auth, the value from Encr.getParamsEncr and the token, and the
        // whole model is sent as the request.
        filterModel.auth = auth
        filterModel.encr = Encr.getParamsEncr(hashMap)
        filterModel.token = token
        DilfApi.dilfService.userFilter(filterModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<UsersResponse> {
                    override fun call(data: UsersResponse?) {
                        hideProgress2()
                        // Search results replace the list instead of being appended to it. A reply
                        // without a user list empties it.
                        users = data?.data?.users?.let { ArrayList(it) } ?: arrayListOf()
                        adapter.setUsers(users!!.distinct())
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        hideProgress2()
                        // The error is handed to DiscoverInteractor.onError. The !! throws if the
                        // throwable is null.
                        DiscoverInteractor.onError(t!!)
                    }
                })
    }


    /**
     * Clicks from every user grid on this screen, both the main list and the cruise sections, open
     * the user detail screen.
     */
    override fun onUserClicked(user: User) {
        UserDetailActivity.start(activity, user)
    }

    override fun onEventClicked(event: Event) {
        (activity as DashboardActivity).addFragment(EventDetailFragment.newInstance(event), "event")
    }

    /**
     * Maps a mood label to its server value. Matching is exact and case-sensitive, so "Meet Up"
     * gives "meet-up" while "meet up" gives "". The caller lowercases the result, which leaves
     * these values unchanged.
     */
    private fun setmood(mood: String): String {
        when (mood) {
            "Go On Date" -> return "date"
            "Looking to GIVE ORAL" -> return "looking-oral"
            "Looking to J/O" -> return "looking-jo"
            "Looking for TOP" -> return "looking-top"
            "Looking for BTM" -> return "looking-btm"
            "Looking for VERSATILE" -> return "looking-versatile"
            "Looking for ORAL" -> return "looking-fororal"
            "Looking for FETISH" -> return "looking-fetish"
            "Meet Up" -> return "meet-up"
            "Friendships" -> return "friendships"
            "Chat" -> return "chat"
            "Cruise Profiles"-> return  "cruise"
        }
        return ""
    }

    /**
     * The group detail screen is opened by the group's name only.
     */
    override fun onGroupClicked(group: Group) {
        (activity as DashboardActivity).addFragment(GorupDetailFragment.newInstance(group.name), "group")
    }

}
