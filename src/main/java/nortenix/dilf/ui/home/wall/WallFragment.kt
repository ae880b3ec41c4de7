/*
 * Shows a three-column grid of users, or of groups on the last tab, for whichever tab is selected,
 * plus a filtered search, the stored mood line, location tracking and a profile photo upload.
 * onFragmentStarted reads the token and auth from preferences, builds the grids, adapters and
 * click handlers, then calls setTab, whose delayed selection of tab 0 starts the first load
 * through selectedTab. selectedTab calls an interactor endpoint, and the results come back as bus
 * events handled in listenBus, which append to users and store the next_token cursor that the
 * scroll listeners page with. Search skips the bus: filterSearch calls the API itself and replaces
 * the list. The photo flow runs from the bottom sheet through permissions, the picker,
 * onActivityResult and the picker callback, with imageFlag shared across those steps.
 */
package nortenix.dilf.ui.home.wall

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageFileSelector

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.layout_wall.*

import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.DiscoverInteractor
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.GroupsEvent
import nortenix.dilf.domain.event.UserEvent
import nortenix.dilf.domain.event.WallEvent
import nortenix.dilf.domain.event.WallNotifEvent
import nortenix.dilf.domain.model.Event
import nortenix.dilf.domain.model.FilterModel
import nortenix.dilf.domain.model.Group
import nortenix.dilf.domain.model.User
import nortenix.dilf.domain.model.Wall
import nortenix.dilf.listener.EndlessRecycleScrollListener
import nortenix.dilf.listener.EventClickListener
import nortenix.dilf.listener.GroupClickListener
import nortenix.dilf.listener.PageFragmentListener
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.album.AlbumsFragment
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.event.EventDetailFragment
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.ui.home.profile.EditProfileActivity
import nortenix.dilf.ui.home.search.SearchFilterActivity
import nortenix.dilf.ui.selectmood.SelectMoodDialogFragment
import nortenix.dilf.util.Encr
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import nortenix.dilf.util.RxBus

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.michaelbel.bottomsheet.BottomSheet
import org.michaelbel.bottomsheet.BottomSheetCallback

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Acts as the listener for the tab strip and for clicks on users, groups and events, so the
 * adapters and TabLayout call back into this fragment.
 */
class WallFragment : BaseFragment(), TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>,
        UserClickListener, GroupClickListener, EventClickListener {

    private val localClassName: String = "WallFragment"

    /**
     * Stays null until the filter button, the Search tab or a filter result creates it. The search
     * box watcher does nothing while it is null.
     */
    private var filterModel: FilterModel? = null

    /**
     * selectedTab replaces this with a new instance on every refreshing call. WallEvent and
     * filterSearch always write to whichever instance is current.
     */
    private lateinit var adapter: WallUserAdapter

    private lateinit var groupAdapter: GroupUserAdapter

    /**
     * Initialized only when coarse location permission is granted, so any use must check
     * isInitialized first.
     */
    private lateinit var locationManager: LocationManager
    /**
     * Seeded from the network provider's cached fix at start, then overwritten by every update the
     * listener receives.
     */
    internal var lastKnownLoc: Location? = null

    /**
     * Holds the pages gathered so far for the current tab. A refresh empties it, each WallEvent
     * page is added to it, and a filter search replaces it.
     */
    var users: ArrayList<User>? = null

    /**
     * Paging cursor from the last WallEvent. An empty string means no further page, and the scroll
     * listeners only ask for more while it is non-empty.
     */
    internal var nextToken: String? = ""
    /**
     * True only while the Search tab is showing. While it is true, WallEvent pages are dropped so
     * they don't mix with filter results.
     */
    private var isSearching = false
    /**
     * Position of the last selected tab. The scroll listeners and refreshTabAndTopText reload
     * through it.
     */
    internal var selectedTab: Int? = 0

    /**
     * Tab positions 0, 1 and 2 (Online, New Guys, Nearby) show the mood line. Every other tab
     * hides it.
     */
    private val topTextIndexVisibleArray = arrayOf(0, 1, 2)

    /**
     * Chosen in the bottom sheet. True sends the picked photo to UserInteractor.addPhoto.
     */
    var isProfile = true
    /**
     * Set by the bottom sheet's profile-upload choice. While true, onActivityResult passes results
     * on to the picker and the next UserEvent shows the confirmation. Both that event and Cancel
     * clear it.
     */
    private var imageFlag = false
    private var uploadingFlag = false

    internal lateinit var wallNotifAdapter: WallNotifAdapter

    var walls: ArrayList<Wall>? = null

    /* Profile picture */
    private var imageFileSelector: ImageFileSelector? = null
    /**
     * The file the picker last returned. It is uploaded as the multipart "photo" part.
     */
    private var selectedPhotoFile: File? = null
    /* end */

    override fun getLayoutId(): Int = R.layout.layout_wall

    /**
     * Returns without any setup if the activity or either grid view is missing, so none of the
     * handlers below are attached in that case.
     */
    override fun onFragmentStarted() {

        if (baseActivity == null || fragmentWall_rvUserList == null
                || fragmentWall_rvGroupList == null) {
            return
        }

        // The token may be null. Every endpoint call in selectedTab checks it first. auth falls
        // back to an empty string, which the click handlers treat as not registered.
        this.token = baseActivity!!.prefs().getString("token", null)
        this.auth = baseActivity?.prefs()?.getString("auth", null ) ?: "" 

        val lLayout = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false )

        fragmentWall_rvUserList.setLayoutManager(lLayout)
        // Whenever the listener asks for more, this loads the next page of the current tab without
        // a refresh, but only while a cursor remains.
        fragmentWall_rvUserList.addOnScrollListener(object : EndlessRecycleScrollListener(lLayout, 10){
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    if(nextToken!!.length > 0 ) {
                        selectedTab(selectedTab!!, false)
                  }
                }
        })


        val groupLayout = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false )

        fragmentWall_rvGroupList.setLayoutManager(groupLayout)
        fragmentWall_rvGroupList.addOnScrollListener(object : EndlessRecycleScrollListener(lLayout, 10) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                if(nextToken!!.length > 0 ) {
                    selectedTab(selectedTab!!, false)
                }
            }
        })


        // Opens the mood picker dialog. The chosen mood is read back from the "mood" preference by
        // topTextUpdateValue and selectedTab.
        ivMood.setOnClickListener {
            openSelectMoodFragment()
        }

        // Opens the store page in any app that handles browsable VIEW intents. If none is
        // installed, ActivityNotFoundException is caught and a toast asks for a browser.
        ivStore.setOnClickListener {
            try {
                val webIntent = Intent(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse("https://www.shop.example/store.html"))
                startActivity(webIntent)
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
                Toast.makeText(activity, " Browser is mandatory and please download it." ,Toast.LENGTH_LONG).show()
            }
        }

        // Editing the profile requires a non-empty auth. Without one, the user is sent to
        // pre-registration.
        ivSettings_wall.setOnClickListener {
            if(!auth.isNullOrEmpty()) {
                EditProfileActivity.start(context)
            }else{
                showPreRegisterFragment()
            }
        }

        ivAlbumWall.setOnClickListener {
            if(!auth.isNullOrEmpty()) {
                (activity as DashboardActivity).addFragment(AlbumsFragment.newInstance(), "wall")
            }else{
                showPreRegisterFragment()
            }
        }
        // Clears any pending photo upload from an earlier view before the add button is wired.
        imageFlag = false
        ivAddAlbums.setOnClickListener {
            if(!auth.isNullOrEmpty()) {
                showBottomSheet()
            }else{
                showPreRegisterFragment()
            }
        }

        // Hidden here, and selectedTab hides it again on every tab change.
        ivAddAlbums.visibility = View.GONE

        // The adapters must exist before setTab, because the tab callbacks pass them users.
        adapter = WallUserAdapter()
        wallNotifAdapter = WallNotifAdapter()



        groupAdapter = GroupUserAdapter(emptyList(), false)

        // Users marked either admin pro or pro in preferences get the pro adapter mode.
        adapter.setUserPro(baseActivity!!.prefs().getBoolean("adminpro",false) ||
                baseActivity!!.prefs().getBoolean("ispro",false))
        adapter.setOnItemSelected(this)

        groupAdapter.setOnItemSelected(this)


        fragmentWall_rvUserList.adapter = adapter
        fragmentWall_rvGroupList.adapter = groupAdapter


        // Set Tabs
        setTab()

        //Set Filter Click
        ivFilter.setOnClickListener {
            // Opens the filter screen with the current model, or a default one, as a Serializable
            // extra. onActivityResult reads the edited model back from the JSON "result" extra.
            if (null == filterModel) {
                filterModel = FilterModel()
            }
            val intent = Intent(context, SearchFilterActivity::class.java)
            intent.putExtra("filtermodel", filterModel as Serializable)
            startActivityForResult(intent, 54)
        }

        wall_top_textView.setTypeface(null, Typeface.BOLD)
        topTextUpdateValue()



        // Location is tracked only with coarse permission. The network provider is asked for
        // updates with zero minimum time and distance, so every fix reaches locationListener until
        // onDestroyView removes it.
        if( ActivityCompat.checkSelfPermission(requireContext(),Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0L, 0.0f, locationListener)


            // The cached network fix is read only when the GPS provider is enabled. Otherwise
            // lastKnownLoc waits for the first listener update.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                this.lastKnownLoc = (requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            // Each edit clears the grid and reruns filterSearch, which picks up the new text from
            // etSearch. This happens only when a token and a filter model both exist.
            override fun afterTextChanged(s: Editable?) {
                val token = this@WallFragment.token
                if ((null != token) && (null != filterModel)) {
                    users = arrayListOf()
                    adapter.setUsers(users!!)
                    filterModel!!.token = token
                    filterSearch(token, filterModel!!, this@WallFragment.auth)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //profilepic
        initiatePicker()
    }

    /**
     * The isInitialized check is needed because locationManager is only set when permission was
     * granted.
     */
    override fun onDestroyView() {
        // onFragmentStarted asks for updates again with the next view.
        if (::locationManager.isInitialized) locationManager.removeUpdates(locationListener)
        super.onDestroyView()
    }

    /**
     * Only onLocationChanged does anything. The other callbacks are empty overrides.
     */
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            this@WallFragment.lastKnownLoc = location
        }

        override fun onProviderDisabled(provider: String) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
    }

    /**
     * Each handler hides the progress indicator first, so any response or error ends the spinner
     * started by setTab or onTabSelected.
     */
    override fun listenBus() {

        subscriptions.add(RxBus.listen(WallEvent::class.java)
                .subscribe (Action1 {
                    hideProgress2()
                    // Events can arrive after the view is gone. Without this check, etSearch and
                    // the adapter would be touched on a dead view.
                    if( baseActivity == null || etSearch == null ) {
                        return@Action1
                    }
                    // The cursor is stored before the search check, so paging state follows the
                    // newest page even while Search is showing.
                    nextToken = it.data.next_token

                    if(!isSearching) {
                        // Empty pages leave the list alone. For example, a first page of 20 starts
                        // a new list, and a second page of 20 makes it 40. The adapter gets a
                        // distinct() copy, so entries that are equal show once, while users itself
                        // keeps any repeats.
                        if(it.data.users.isNotEmpty()) {
                            if(users != null && users!!.size > 0) {
                                users!!.addAll(it.data.users)
                            }else{
                                users = ArrayList(it.data.users)
                            }
                            adapter.setUsers(users!!.distinct())
                        }
                    }
                }))

        subscriptions.add(RxBus.listen(GroupsEvent::class.java)
                .subscribe (Action1 {
                    hideProgress2()
                    // Group results replace the group grid's contents rather than being added to
                    // them.
                    groupAdapter.users = it.groups
                }))

        subscriptions.add(RxBus.listen(WallNotifEvent::class.java)
                .subscribe (Action1 {
                    hideProgress2()
                }))

        subscriptions.add(RxBus.listen(ErrorEvent::class.java)
                .subscribe (Action1 {
                    hideProgress2()
                    if( baseActivity != null ) {
                        baseActivity!!.showSnackBar(it.errorMessage)
                    }
                }))

        subscriptions.add(RxBus.listen(UserEvent::class.java)
                .subscribe (Action1 {
                    // Only a UserEvent that follows a profile-upload choice shows the
                    // confirmation. The flag is cleared so later user events stay silent.
                    hideProgress2()
                    if(imageFlag){
                        imageFlag = false
                        baseActivity?.showSnackBar("Profile Photo Added")
                    }
                }))
    }

    /**
     * The tabs are added in the order that selectedTab's positions 0 to 7 expect. TabLayout
     * selects the first added tab before the listener is attached, so the delayed select of tab 0
     * one second later reaches onTabReselected, which loads Online with a refresh.
     */
    private fun setTab()
    {
        tab_layout.addTab(tab_layout.newTab().setText("Online"))
        tab_layout.addTab(tab_layout.newTab().setText("New Guys"))
        tab_layout.addTab(tab_layout.newTab().setText("Nearby"))
        tab_layout.addTab(tab_layout.newTab().setText("Search"))
        tab_layout.addTab(tab_layout.newTab().setText("Most Viewed"))
        tab_layout.addTab(tab_layout.newTab().setText("Most DILF'd"))
        tab_layout.addTab(tab_layout.newTab().setText("Top Favorites"))
        tab_layout.addTab(tab_layout.newTab().setText("Groups"))
        tab_layout.addOnTabSelectedListener(this)//set listner
        Handler(Looper.getMainLooper()).postDelayed({
            tab_layout.getTabAt(0)?.select()
        }, 1000)
        // The spinner starts now and runs until the first bus event or error calls hideProgress2.
        showProgress2()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // Tapping the current tab reloads it from the start, without showing progress.
        selectedTab(tab.position,true)
    }

    /**
     * The load uses tab.position. The field is updated afterwards for later paging and refreshes.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        showProgress2()
        selectedTab(tab.position, true)
        selectedTab = tab.position

    }

    private fun openSelectMoodFragment(){
        val fragment = SelectMoodDialogFragment.newInstance()
        // The dialog is shown on the activity's fragment manager and tagged with its class name.
        fragment.show(requireActivity().supportFragmentManager, SelectMoodDialogFragment::class.simpleName)
    }

    private fun topTextUpdateValue() {
        // The "mood" preference holds the display title chosen in the mood dialog. With no mood
        // stored, the line is removed from the layout.
        if (baseActivity!!.prefs().getString("mood", null) != null) {
            val myMood = baseActivity!!.prefs().getString("mood", null)
            wall_top_textView.visibility = View.VISIBLE
            wall_top_textView.text = resources.getString(R.string.wall_top_text, myMood)
        }else{
            wall_top_textView.visibility = View.GONE
        }
    }

    private fun topTextUpdateVisibility(index: Int) {
        // Example: position 2 (Nearby) is in the array and shows the line. Position 3 (Search) is
        // not, so the line becomes INVISIBLE, which keeps its space, unlike the GONE used in
        // topTextUpdateValue.
        if(topTextIndexVisibleArray.contains(index)) {
            topTextSetVisible(true)
        }else{
            topTextSetVisible(false)
        }
    }

    private fun topTextSetVisible(isVisible: Boolean) {
        if(isVisible) {
            wall_top_textView.visibility = View.VISIBLE
        }else{
            wall_top_textView.visibility = View.INVISIBLE
        }
    }

    /**
     * Rereads the mood line and reloads the current tab from its first page. Nothing happens if no
     * tab has been recorded.
     */
    internal fun refreshTabAndTopText() {
        topTextUpdateValue()
        if(selectedTab != null) {
            selectedTab(selectedTab!!, true)
        }
    }

    /**
     * position is the tab's place in setTab's order (0 Online … 7 Groups). With refreshToken
     * true the list, cursor and adapter start over. With false the next page is appended through
     * the bus.
     */
    internal fun selectedTab(position: Int, refreshToken: Boolean) {

        ivAddAlbums.visibility = View.GONE
        tvwall.visibility = View.GONE

        var prefmood = ""
        // The stored mood title is turned into the lower-case key sent to every endpoint. A
        // missing or unknown title gives an empty string.
        val myMood = baseActivity!!.prefs().getString("mood", null)
        if (myMood != null) {
            prefmood = setmood(myMood).toLowerCase()
        }

        if(refreshToken) {
            // A refresh clears the cursor and both lists. The old adapter is emptied before a new
            // adapter, layout manager and scroll listener replace it. This listener asks for more
            // with 20 where the one in onFragmentStarted uses 10.
            nextToken = ""
            users = arrayListOf()
            walls = arrayListOf()

            adapter.setUsers(users!!)

            adapter = WallUserAdapter()
            adapter.setUserPro(baseActivity!!.prefs().getBoolean("adminpro",false) ||
                    baseActivity!!.prefs().getBoolean("ispro",false))
            adapter.setOnItemSelected(this)


            val lLayout = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false )

            fragmentWall_rvUserList.layoutManager = lLayout
            fragmentWall_rvUserList.adapter = adapter
            fragmentWall_rvUserList.addOnScrollListener(object : EndlessRecycleScrollListener(lLayout, 20){
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    if(nextToken!!.length > 0 ) {
                        selectedTab(selectedTab!!, false)
                    }
                }
            })
        }

        // These resets run on every call, refresh or not, so each tab starts from the user grid
        // with search and the location notice hidden. Branches below override them.
        topTextUpdateVisibility(position)
        isSearching = false
        fragmentWall_rvGroupList.visibility = View.GONE
        fragmentWall_rvUserList.visibility = View.VISIBLE
        cvSearch.visibility = View.GONE
        noLocationAccess.visibility = View.GONE
        // With a null token no request is made. The progress started by onTabSelected then stays
        // until some other event arrives.
        when(position) {
            0 -> {
                if(null != token) {
                        // nextToken and prefmood swap places between these interactor calls, so
                        // match each signature when editing them.
                        DiscoverInteractor.browseOnlineEndpoint(token!!, nextToken!!, prefmood, auth, refreshToken)

                }
            }


            1 -> {
                if(null != token) {
                        DiscoverInteractor.browseNewEndpoint(token!!, prefmood, nextToken!!, auth, refreshToken)
                }
            }


            2 -> {
                if(null != token) {

                    // Without coarse permission, the notice replaces the grid, but the Nearby
                    // request below is still sent.
                    if(ActivityCompat.checkSelfPermission(requireContext(),Manifest.permission.ACCESS_COARSE_LOCATION) !=  PERMISSION_GRANTED){
                        noLocationAccess.visibility = View.VISIBLE
                        fragmentWall_rvUserList.visibility = View.GONE

                    } else{
                        println("access grant")
                        noLocationAccess.visibility = View.GONE
                        fragmentWall_rvUserList.visibility = View.VISIBLE
                    }
                        DiscoverInteractor.browseNearbyEndpoint(token!!, prefmood, nextToken!!, auth, refreshToken)
                }
            }
            3 -> {
                if(null != token) {
                    cvSearch.visibility = View.VISIBLE
                    // The local copy lets the compiler treat the token as non-null inside the
                    // block.
                    val token = this@WallFragment.token
                    if (null != token) {
                        // Each visit to Search starts a blank FilterModel, so earlier filter
                        // choices are dropped, and only the current search text is applied.
                        isSearching = true
                            filterModel = FilterModel()
                            filterModel!!.token = token
                            filterSearch(token, filterModel!!, auth )

                    }
                }
            }

            4 -> {
                if(null != token) {
                        DiscoverInteractor.mostViewedUsersEndpoint(token!!, nextToken!!, prefmood, auth, refreshToken)
                }
            }
            5 -> {
                if(null != token) {
                        DiscoverInteractor.mostPokedEndpoint(token!!, nextToken!!, prefmood, auth, refreshToken)

                }
            }
            6 -> {
                if(null != token) {
                        // Top Favorites and Groups take no refreshToken argument, unlike the other
                        // endpoints.
                        DiscoverInteractor.browseMostFavEndpoint(token!!, nextToken!!, prefmood, auth)
                }
            }
            7 -> {

                if(null != token) {
                    // Groups swap the user grid for the group grid. Results arrive as a
                    // GroupsEvent.
                    fragmentWall_rvGroupList.visibility = View.VISIBLE
                    fragmentWall_rvUserList.visibility = View.GONE

                        DiscoverInteractor.discoverGroupsEndpoint(token!!, nextToken!!,prefmood, auth)

                }
            }
            8 -> {
                // No tab in setTab has position 8, so this branch runs only when a caller passes 8
                // directly. It reads auth fresh from preferences as nullable, and without it ends
                // the spinner and opens pre-registration.
                if(null != token) {
                    val auth = baseActivity!!.prefs().getString("auth", null)
                    if(auth != null) {
                        UserInteractor.userWall(token!!,auth, nextToken!!)
                    }
                    else{
                        hideProgress2()
                        PreRegisterActivity.start(activity)
                    }
                }
            }
        }
    }

    override fun onUserClicked(user: User) {
        // Viewing a profile requires a non-empty auth. Otherwise pre-registration opens.
        if(!auth.isNullOrEmpty()) {
            UserDetailActivity.start(activity, user)
        }
        else{
            PreRegisterActivity.start(activity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any OK result that carries data is read as a filter result. The "result" JSON replaces
        // filterModel. If that extra is missing, Gson yields null and no search runs.
        if ((Activity.RESULT_OK == resultCode) && (null != data)) {
            val result = data.getStringExtra("result")
            filterModel = Gson().fromJson(result, FilterModel::class.java)
            val token = this.token
            if ((null != token) && (null != filterModel)) {
                    filterModel!!.token = token
                    filterSearch(token, filterModel!!, auth)
            }
        }

        // While a profile upload is pending, every result is also passed to the picker, which
        // works out its own request. uploadingFlag records that a result was handed over.
        if(imageFlag) {
            uploadingFlag = true
            imageFileSelector!!.onActivityResult(requireContext(), requestCode, resultCode, data)
        }
    }

    override fun onGroupClicked(group: Group) {

         (activity as DashboardActivity).addFragment(GorupDetailFragment.newInstance(group.name), "album")
    }

    /**
     * Maps each mood title shown in the dialog to its request key, for example "Meet Up" to
     * "meet-up". Any other title gives an empty string, so selectedTab sends no mood.
     */
    private fun setmood(title:String):String{

        when(title){
            "Meet Up" -> return "meet-up"
            "Go On Date" -> return "date"
            "Chat" -> return  "chat"
            "Cruise Profiles" -> return "cruise"
            "Looking for ORAL" -> return "looking-fororal"
            "Looking to GIVE ORAL" -> return "looking-oral"
            "Looking to J/O" -> return "looking-jo"
            "Looking for TOP" -> return "looking-top"
            "Looking for VERSATILE" -> return "looking-versatile"
            "Looking for BTM" -> return "looking-btm"
            "Looking for FETISH" -> return "looking-fetish"
            "Friendships" -> return "friendships"
            else -> return ""
        }
    }

    override fun onEventClicked(event: Event) {

        (activity as DashboardActivity).addFragment(EventDetailFragment.newInstance(event), "event")
    }

    /**
     * Asks for camera and external storage. Only the granted case is handled: it opens the picker
     * with request code 2. A denial leaves the flow idle, while imageFlag, set by the sheet after
     * this call, stays true.
     */
    private fun permissionOperations() {

        val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        Permissions.check(context,
                permission, null, null,
                object : PermissionHandler() {

                    override fun onGranted() {

                        imageFileSelector!!.selectImage(requireActivity(), 2)
                    }
                })
    }


    private fun initiatePicker(){
        imageFileSelector = ImageFileSelector(requireContext())

         // Pictures are kept at full quality and bounded to a square of the screen width. For
         // example, a 1080-pixel-wide display gives at most 1080 by 1080.
         imageFileSelector!!.setQuality(100)
         val display = requireActivity().windowManager.defaultDisplay
         val size = Point()
         display.getSize(size)
         val largest = size.x
         imageFileSelector!!.setOutPutImageSize(largest, largest) //resolution,

        imageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(file: String) {
                    // An empty path only shows the error toast. Otherwise the file is mapped to a
                    // MediaStore URI.
                    if (!TextUtils.isEmpty(file)) {

                       selectedPhotoFile = File(file)
                       val photoURI = getImageContentUri(requireActivity(), selectedPhotoFile!!)
                       val auth = baseActivity!!.prefs().getString("auth", null)


                         if(photoURI.toString().contains("image")) {
                           showProgress2()

                           // prepareFilePart returns null when the URI is null or has no MIME
                           // type. The spinner is then stopped and the callback returns before any
                           // upload.
                           val fileToUpload = prepareFilePart("photo", selectedPhotoFile!!, photoURI) ?: run {
                               hideProgress2()
                               Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG).show()
                               return
                           }
                                   // The profile upload requires both the token and the stored
                                   // auth to be non-null. The !! operators throw otherwise.
                                   // Success arrives as a UserEvent.
                                   if(isProfile) {
                                       UserInteractor.addPhoto(token!!,auth!!, fileToUpload)

                               }else{
                                       // A User can't be read from the preferences
                                       baseActivity!!.prefs()
                                       throw UnsupportedOperationException("Not yet implemented")
                                }
                        }
                    }else {
                        Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG).show()}
            }

            override fun onError(result: ErrorResult) {
                // Only ErrorResult.error shows a toast. Any other result is ignored.
                when (result) {
                    ErrorResult.error -> Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * First looks up an existing MediaStore row whose DATA column equals the file's absolute path
     * and builds its URI from the row id; for example, id 42 gives .../images/media/42. With no
     * row, an existing file is inserted and the insert's URI is returned, and a missing file gives
     * null. The cursor is closed on both paths.
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=? ",
                arrayOf(filePath), null)
        return if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id)
        } else {
            cursor?.close()
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                null
            }
        }
    }
    /**
     * The part's content type comes from the resolver's MIME type for the URI, and its file name
     * from the file itself.
     */
    private fun prepareFilePart(partName: String, file: File, uriFile:Uri?): MultipartBody.Part? {
        if(uriFile == null) return null
        val filetype = requireActivity().contentResolver.getType(uriFile)?: return null

        val requestFile = RequestBody.create(MediaType.parse(filetype), file)
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }

    /**
     * The item order fixes the indices handled below: 0 profile photo, 1 albums, 2 cancel.
     */
    private fun showBottomSheet() {

        var items: Array<CharSequence> = arrayOf("Upload Photo To Profile", "Upload Photo/Videos To Albums", "Cancel")

        val builder  = BottomSheet.Builder(requireContext())
        builder.setWindowDimming(80)
                .setTitleMultiline(true)
                .setBackgroundColor(Color.parseColor("#000000"))
                .setTitleTextColor(Color.parseColor("#8e8e8e"))
                .setItemTextColor(Color.parseColor("#ffffff"))
                .setCellHeight(200)
                .setFullWidth(true)
                .setDividers(true)
                .setItems(items, DialogInterface.OnClickListener { dialog, which ->
                    when(which){

                        0-> {
                            // Both flags are set together, so the later picker result goes to the
                            // picker and the upload goes to the profile.
                            isProfile = true
                            permissionOperations()
                            imageFlag = true
                        }
                        1-> {
                            (activity as DashboardActivity).addFragment(AlbumsFragment.newInstance(), "profile")
                        }
                        2 -> {
                            // Cancel clears any pending upload so later activity results are not
                            // sent to the picker.
                            imageFlag = false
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
        builder.show()
    }

    /**
     * Copies the search box text into the caller's model, which changes that model. It then builds
     * a map where every filter key is always present, with null or empty fields sent as "", plus
     * token and auth.
     */
    fun filterSearch(token: String, filterModel: FilterModel, auth: String){
        val params =  HashMap<String, String>()
        filterModel.username = etSearch.text.toString()
        params["token"] = token
        params["username"] = if(filterModel.username.isNullOrEmpty()) (""); else (filterModel.username!!)
        params["min_age"] = if(filterModel.min_age.isNullOrEmpty()) (""); else (filterModel.min_age!!)
        params["max_age"] = if(filterModel.max_age.isNullOrEmpty()) (""); else (filterModel.max_age!!)
        params["body_height_min"] = if(filterModel.body_height_min.isNullOrEmpty()) (""); else (filterModel.body_height_min!!)
        params["body_height_max"] = if(filterModel.body_height_max.isNullOrEmpty()) (""); else (filterModel.body_height_max!!)
        params["body_weight_min"] = if(filterModel.body_weight_min.isNullOrEmpty()) (""); else (filterModel.body_weight_min!!)
        params["body_weight_max"] = if(filterModel.body_weight_max.isNullOrEmpty()) (""); else (filterModel.body_weight_max!!)
        params["sex_preferences"] = if(filterModel.sex_preferences.isNullOrEmpty()) (""); else (filterModel.sex_preferences!!)
        params["iam"] = if(filterModel.iam.isNullOrEmpty()) (""); else (filterModel.iam!!)
        params["iaminto"] = if(filterModel.iaminto.isNullOrEmpty()) (""); else (filterModel.iaminto!!)
        params["fetish"] = if(filterModel.fetish.isNullOrEmpty()) (""); else (filterModel.fetish!!)
        params["body_hair"] = if(filterModel.body_hair.isNullOrEmpty()) (""); else (filterModel.body_hair!!)
        params["ethnicity"] = if(filterModel.ethnicity.isNullOrEmpty()) (""); else (filterModel.ethnicity!!)
        params["relationship_status"] = if(filterModel.relationship_status.isNullOrEmpty()) (""); else (filterModel.relationship_status!!)
        params["country"] = if(filterModel.country.isNullOrEmpty()) (""); else (filterModel.country!!)

        params["auth"] = auth
        filterModel.auth = auth
        // The encrypted form of the whole map is attached to the model, which is then sent as the
        // request body.
        filterModel.encr = Encr.getParamsEncr(params)
        filterModel.token = token
        // Runs on the io scheduler and delivers on the main thread. Results replace users instead
        // of adding to it. Failures are passed to DiscoverInteractor.onError, which callers see
        // only through the bus.
        DilfApi.dilfService.userFilter(filterModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ response ->
                    hideProgress2()
                    users = ArrayList(response.data.users)
                    adapter.setUsers(users!!.distinct())
                }, {
                    hideProgress2()
                    DiscoverInteractor.onError(it)
                })

    }

    private fun showPreRegisterFragment(){
        PreRegisterActivity.start(activity)
    }

    fun setListener(listener: PageFragmentListener) {

    }

    fun loadChildFragment1() {

    }

    companion object {
        /**
         * Takes no arguments. The fragment gets its state from preferences once it starts.
         */
        fun newInstance(): WallFragment {
            return WallFragment()
        }

        private const val ARG_CAUGHT = "myFragment_caught"
    }
}
