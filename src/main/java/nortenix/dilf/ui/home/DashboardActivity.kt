/*
 * Hosts the main screen, where a bottom navigation bar and header icons swap fragments in one
 * container, and it keeps the user's location reported to the backend. onCreate wires the views,
 * adds the cruise fragment as a base, checks location permission and sends a profile request.
 * initiateApi then subscribes to RxBus events, loads the profile and unread conversations, and
 * starts a one-minute timer that picks fused or IP-based location. Every screen change goes
 * through setSelectedFragment, which hides tagged fragments and pushes a back-stack entry named
 * after the fragment's class; onBackPressed pops those entries and restores the header and bar
 * that hideBottomCount tracks. Locations pass through gotLocation, which sends one only when it is
 * the first or lies far enough from the last one sent.
 */
package nortenix.dilf.ui.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.Glide
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.squareup.otto.Subscribe
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.layout_dashboard.*
import nortenix.dilf.DConstants
import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.ConversationInteractor
import nortenix.dilf.data.remote.interactor.PaymentInteractor
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.AlbumEvent
import nortenix.dilf.domain.event.ConversationEvent
import nortenix.dilf.domain.event.ConversationUnreadEvent
import nortenix.dilf.domain.event.FragRefresh
import nortenix.dilf.domain.event.UserEvent
import nortenix.dilf.domain.model.Album
import nortenix.dilf.domain.model.Conversation
import nortenix.dilf.domain.model.NotificationModel
import nortenix.dilf.domain.model.UserLocation
import nortenix.dilf.eventbus.BusStation
import nortenix.dilf.ui.base.BaseActivity
import nortenix.dilf.ui.home.album.AlbumsFragment
import nortenix.dilf.ui.home.album.PrivateAlbums
import nortenix.dilf.ui.home.album.ReceivedAlbumDetailFragment
import nortenix.dilf.ui.home.chat.MessagesFragment
import nortenix.dilf.ui.home.event.EventsFragment
import nortenix.dilf.ui.home.favorite.FavoriteFragment
import nortenix.dilf.ui.home.login.PreRegisterFragment
import nortenix.dilf.ui.home.match.MatchFragment
import nortenix.dilf.ui.home.notificatios.NotificationFragment
import nortenix.dilf.ui.home.profile.CruiseFragment
import nortenix.dilf.ui.home.profile.ProfileFragment
import nortenix.dilf.ui.home.profile.settings.MainSettingsFragment
import nortenix.dilf.ui.home.wall.GorupDetailFragment
import nortenix.dilf.ui.home.wall.GroupFragment
import nortenix.dilf.util.Encr
import nortenix.dilf.util.Log
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.UtilitySharedPreferences
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Registers itself in launchHomeActivity as the bottom bar's item listener, so tab taps arrive at
 * onNavigationItemSelected.
 */
class DashboardActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Starts true and is cleared on the first call to gotLocationOnForegroundLocationService, so
     * the base cruise fragment is added at most once per activity instance.
     */
    private var waitingForLocation: Boolean = true
    /**
     * The fragment last passed to setSelectedFragment; activity and permission results are
     * forwarded to it.
     */
    private var selectedFragment: Fragment? = null
    /**
     * Latest list from a ConversationEvent. chatMenu uses it once and sets it back to null, so
     * opening chat again before another event arrives builds a MessagesFragment without a list.
     */
    var conversations: List<Conversation>? = null
    /**
     * Nothing resets this flag, so initiateApi does its work once per activity instance.
     */
    var initiateapi = false
    /**
     * Holds the RxBus subscriptions made in listenBus; onDestroy unsubscribes them all together.
     */
    private val subscriptions = CompositeSubscription()
    /**
     * Request code for checkLocationPermissionAPI28. onRequestPermissionsResult returns early on
     * it, so that result reaches neither super nor the selected fragment.
     */
    private val LOCATION_PERMISSION_CODE = 23
    /**
     * setContentView must come before launchHomeActivity, because launchHomeActivity reaches the
     * layout's views through synthetic properties such as customBottomBar and ivDashSettings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dashboard)
        val bottomNavigationView: BottomNavigationView = findViewById(R.id.customBottomBar)
        // A null tint list makes the bar draw each icon in its own colours instead of one tint.
        bottomNavigationView.itemIconTintList = null
        launchHomeActivity()
        // navigationBarColor exists from Lollipop onward; on older versions the bar keeps its
        // default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = resources.getColor(R.color.colorPrimary)
        }
        // Shows the location dialog when neither permission is granted; otherwise it asks for a
        // location immediately through getLocationPermission.
        checkBackgroundLocationPermissionAPI30(this)
        getUser_2()
    }

    /**
     * timer and timerTask are replaced on each startTimer call; resumeit turns true in initiateApi
     * so that later onResume calls restart the timer.
     */
    var timer: Timer? = null
    var timerTask: TimerTask? = null
    var resumeit = false
    /**
     * Pairs with onPause: the minute timer runs only while the activity is resumed, and only after
     * initiateApi has run.
     */
    override fun onResume() {

        super.onResume()
        if(resumeit) {
            startTimer()
        }
    }

    override fun onPause() {
        super.onPause()
        stopTimerTask()
    }

    /**
     * Cancelling a Timer drops all of its scheduled tasks. Setting it to null makes later calls do
     * nothing, so onPause and onDestroy may both call this.
     */
    fun stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    fun startTimer() {
        // A timer still running (started by initiateApi before onResume starts another) is
        // cancelled first, so onPause always finds and stops the only one.
        stopTimerTask()
        //set a new Timer
        timer = Timer()
        // TimerTask.run executes on the Timer's own background thread, not the main thread.
        timerTask = object : TimerTask() {
            override fun run() {
                // getLocationPermission is posted to the main looper because it checks
                // permissions, may show a Play services dialog and registers location callbacks on
                // the main looper.
                Handler(Looper.getMainLooper()).postDelayed({
                    this@DashboardActivity.getLocationPermission()
                }, 1)
            }
        }
        // First run after 1 ms, then every 1000 * 60 = 60000 ms, so once a minute.
        timer!!.schedule(timerTask, 1, 1000*60)
    }

    /**
     * Besides wiring the click listeners, it registers the Otto bus and adds the base fragment. It
     * then reads the "mood" preference and the launch intent. The intent is checked last, so its
     * screen ends up on top of any screen the preference opened.
     */
    private fun launchHomeActivity() {
        hideKeyboard(this)
        // Lets Otto deliver NotificationModel posts to notificationHandler; onDestroy unregisters
        // it.
        BusStation.getMainThreadBus().register(this)
        customBottomBar.setOnNavigationItemSelectedListener(this)
        // The base fragment goes in without a back-stack entry and under the tag "cruisefragment".
        // hideAllFragments therefore never hides it, and back presses never pop it.
        gotLocationOnForegroundLocationService()
        ivDashSettings.setOnClickListener {
            this@DashboardActivity.addFragment(
                MainSettingsFragment.newInstance(),
                "dashboard"
            )
        }
        // Header icons go through addFragment, which pushes the screen on top of the current stack
        // rather than clearing it as the bottom tabs do.
        ivDashAlbums.setOnClickListener {
            this@DashboardActivity.addFragment(
                AlbumsFragment.newInstance(),
                "dashboard"
            )
        }
        ivDashEvents.setOnClickListener {
            this@DashboardActivity.addFragment(
                EventsFragment.newInstance(),
                "dashboard"
            )
        }
        ivDashGroups.setOnClickListener {
            val name = "Groups"
            val fragment = GroupFragment.newInstance(name)
            this@DashboardActivity.addFragment(fragment, "groups")
        }
        // Tapping the profile picture opens the same settings screen as the settings icon.
        userPic.setOnClickListener {
            this@DashboardActivity.addFragment(
                MainSettingsFragment.newInstance(),
                "dashboard"
            )
        }
        val session = prefs()
        // "Events" opens the events screen and "Chat" opens chat; any other value, or no value,
        // leaves the cruise screen showing.
        val item = session.getString("mood", null)
        if (item != null) {
            if (item.equals("Events")) {
                this@DashboardActivity.addFragment(
                    EventsFragment.newInstance(),
                    "Events"
                )
            } else if (item.equals("Chat")) {
                // Setting isChecked only moves the highlight and does not call
                // onNavigationItemSelected, so chatMenu is called directly afterwards.
                setNavigationCheckedChat()
                chatMenu()
            }
        }
        // A tapped push notification (MyGcmListenerService) opens chat for a message and the
        // notifications for the other types.
        if (intent.getBooleanExtra("isNeedChatScreen", false)) {
            setNavigationCheckedChat()
            chatMenu()
        } else if (intent.getBooleanExtra("isNeedNotifScreen", false)) {
            addFragment(NotificationFragment.newInstance(), "notifications")
        }
    }
    /**
     * listenBus subscribes before the profile and conversation requests are sent. startTimer runs
     * here because the onResume that has already run saw resumeit as false.
     */
    fun initiateApi(){
        if(!initiateapi) {
            listenBus()
            getUserProfile()
            getUnreadMessages()
            initiateapi = true
            resumeit = true
            startTimer()

        }
    }

    /**
     * Sends the profile request only when both token and auth are stored. A missing userId gives
     * -1, which is sent as the string "-1".
     */
    private fun getUserProfile() {
        val session = prefs()
        val auth = session.getString("auth", null)
        val sess = prefs()
        val token = sess.getString("token", null)
        // userId may be stored as a String; convert it to an Int and read it again
        val userId: Int = try {
            prefs().getInt("userId", -1)
        } catch (e: ClassCastException) {
            println("cast exception error")
            val userIdString = prefs().getString("userId", null)
            prefs().set("userId", userIdString!!.toInt())
            prefs().getInt("userId", -1)
        }
        if (token != null && auth != null)
            UserInteractor.getUserProfile(token, auth, userId.toString())
    }


    /**
     * Unlike getUserProfile, this also skips the request when auth is an empty string.
     */
    private fun getUnreadMessages() {
        val session = prefs()
        val auth = session.getString("auth", null)
        val sess = prefs()
        val token = sess.getString("token", null)
        if (token != null && auth != null && auth.isNotEmpty()) {
            ConversationInteractor.userConversations(token, auth)
        }
    }

    /**
     * After the results are forwarded, result codes 67, 68 and 69 each open a particular album or
     * group screen from the data the caller returned.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fraManager = supportFragmentManager
        for (f in fraManager.fragments) {
            // Every attached fragment receives the result once before the result-code handling
            // below; the selected fragment gets it from the line after the loop.
            if (f != selectedFragment) f.onActivityResult(requestCode, resultCode, data)
        }
        selectedFragment?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 67) {
            // Result 67 carries a serialized Album under "user".
            val user = data!!.getSerializableExtra("user") as Album
            // The name of ReceivedAlbumDetailFragment's companion object starts with the
            // fragment's class name and ends in "$Companion". A back-stack entry named after the
            // fragment class is therefore contained in it, and the check below matches it,
            // ignoring case.
            val name = ReceivedAlbumDetailFragment.javaClass.name
            val count = fraManager.backStackEntryCount
            if (count > 0) {
                val entry = supportFragmentManager.getBackStackEntryAt(count - 1)
                if (name.contains(entry.name.toString(), true)) {
                    // When that screen is already on top, no second copy is added; the album is
                    // handed to it through AlbumEvent, and FragRefresh("0") is published.
                    Log.v("Recervied", "Already Present")
                    RxBus.publish(AlbumEvent(user))
                    RxBus.publish(FragRefresh("0"))
                } else {
                    addFragment(ReceivedAlbumDetailFragment.newInstance(user), "album")
                }
            } else {
                addFragment(ReceivedAlbumDetailFragment.newInstance(user), "album")
            }
        }
        if (resultCode == 68) {
            // Result 68 carries a String under "user", which is passed unchanged to
            // GorupDetailFragment.
            val user = data!!.getStringExtra("user")!!
            val name = "album"
            addFragment(GorupDetailFragment.newInstance(user), name)
        }
        if (resultCode == 69) {
            val name = "privateAlbum"
            addFragment(
                PrivateAlbums.newInstance(),
                name
            )
        }
    }

    /**
     * Called once from launchHomeActivity; the flag makes later calls do nothing.
     */
    fun gotLocationOnForegroundLocationService() {
        if (waitingForLocation) {
            waitingForLocation = false
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.root_frame,
                    CruiseFragment.newInstance(),
                    "cruisefragment"
                )
                .commitAllowingStateLoss()
        }
    }
    /**
     * Any earlier badge is removed first, so the item never shows two. The badge is inflated
     * against the bar with attachToRoot false and is then appended as the item view's last child.
     */
    fun showBadge(context: Context?, bottomNavigationView: BottomNavigationView, itemId: Int, value: String?) {
        removeBadge(bottomNavigationView, itemId)
        val bottomNavigationItemView = bottomNavigationView.findViewById(itemId) as BottomNavigationItemView
        val badge = LayoutInflater.from(context)
            .inflate(R.layout.layout_news_badge, bottomNavigationView, false)

        val text = badge.findViewById<TextView>(R.id.badge_text_view)
        text.text = value
        bottomNavigationItemView.addView(badge)
    }

    /**
     * Takes the child at index 2 as the badge, and only when the item holds exactly three
     * children, which is the count showBadge leaves after appending one.
     */
    fun removeBadge(bottomNavigationView: BottomNavigationView, itemId: Int) {
        val bottomNavigationItemView = bottomNavigationView.findViewById(itemId) as BottomNavigationItemView
        if (bottomNavigationItemView.childCount == 3) {
            bottomNavigationItemView.removeViewAt(2)
        }
    }
    fun listenBus() {
        // Only a positive count shows a badge. A count of 0 leaves any existing badge in place;
        // chatMenu is what removes it.
        subscriptions.add(RxBus.listen(ConversationUnreadEvent::class.java)
            .subscribe { event ->
                println("listenBus handler listenBus: ")
                val value = event.total_unread_count
                if(value > 0) {
                    showBadge(applicationContext, customBottomBar, R.id.action_chat,value.toString())
                }
            })
        // Same badge rule as above; it also caches the conversation list that chatMenu hands to
        // MessagesFragment.
        subscriptions.add(RxBus.listen(ConversationEvent::class.java)
            .subscribe { event ->
                println("listenBus handler listenBus: ")
                val value = event.total_unread_count
                if(value > 0) {
                    showBadge(applicationContext, customBottomBar, R.id.action_chat,value.toString())
                }
                val conversations = event.conversations
                this.conversations = conversations
            })
        // Acts only when the event's user id equals the stored userId, so profiles of other users
        // passing through the bus change nothing here.
        subscriptions.add(RxBus.listen(UserEvent::class.java)
            .subscribe { event ->
                val session = prefs()
                val userId = session.getInt("userId", -1)
                if (userId == event.user.id) {
                    val gson = Gson()
                    val json = gson.toJson(event.user)
                    val prefs = prefs()
                    // Stores the user as Gson JSON plus separate pro flags and expiry strings, so
                    // other screens can read them without parsing the JSON.
                    prefs.set("userId", event.user.id)
                    prefs.set("user", json)
                    prefs.set("adminpro", event.user.is_admin_pro)
                    prefs.set("ispro", event.user.is_pro)
                    prefs.set("proexpired", event.user.pro_expired)
                    prefs.set("adminproexpired", event.user.pro_admin_expired)

                    // These reads default to an empty string rather than null, unlike the other
                    // token and auth reads in this class.
                    val auth = UtilitySharedPreferences.defaultPrefs(this).getString("auth", "")
                    val token = UtilitySharedPreferences.defaultPrefs(this).getString("token", "")

                    println("subscription isPro : ${event.user.is_pro}")
                    if(event.user.is_pro) {
                        // The expiry string is parsed in the device's default time zone. Text that
                        // does not match "yyyy-MM-dd HH:mm:ss" makes parse throw. An expiry that
                        // parses to a millisecond value below the current time, even by 1 ms, is
                        // reported through paymentPay as "expired".
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val date: Date = sdf.parse(event.user.pro_expired)
                        val millisecond: Long = date.time
                        val millisecondOfCurrentTime: Long = System.currentTimeMillis()
                        println("subscription expired : ${millisecond}")
                        println("subscription currentTime : ${millisecondOfCurrentTime}")
                        if(millisecond < millisecondOfCurrentTime) {
                            PaymentInteractor.paymentPay(token!!, auth!!, "expired", event.user.pro_expired, "")
                        }
                    }
                    // The admin pro expiry is checked separately with the same rule, so a user
                    // holding both flags can cause two reports.
                    if(event.user.is_admin_pro) {
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val date: Date = sdf.parse(event.user.pro_admin_expired)
                        val millisecond: Long = date.time
                        val millisecondOfCurrentTime: Long = System.currentTimeMillis()
                        println("subscription admin expired : ${millisecond}")
                        println("subscription admin currentTime : ${millisecondOfCurrentTime}")
                        if(millisecond < millisecondOfCurrentTime) {
                            PaymentInteractor.paymentPay(token!!, auth!!, "expired", event.user.pro_admin_expired, "")
                        }
                    }

                    // An empty or missing pic shows the bundled placeholder, even when pic_new is
                    // set.
                    if (event.user.pic != null && !event.user.pic.equals("")) {
                        var imageUrl = event.user.pic
                        // A non-empty pic_new wins over pic and is prefixed with the backend's
                        // address. pic is loaded as it stands.
                        if (event.user.pic_new != null && !event.user.pic_new.equals("")) {
                            imageUrl = DConstants.image_path_url + event.user.pic_new
                        }
                        // circleCrop gives the header picture a round shape, for both the remote
                        // image and the placeholder.
                        Glide.with(applicationContext).load(imageUrl)
                            .circleCrop().into(userPic)
                    } else {
                        Glide.with(applicationContext).load(R.drawable.ic_dilf_thumbnail_user)
                            .circleCrop().into(userPic)
                    }
                }
            })
        // Album objects published on the bus are only logged.
        subscriptions.add(RxBus.listen(Album::class.java)
            .subscribe { event ->
                Log.v("album", event.toString())
            })
    }

    /**
     * Only moves the highlight to the profile tab; the listener is not called, so the caller opens
     * the screen itself.
     */
    fun setNavigationChecked() {
        customBottomBar.menu.findItem(R.id.action_dilfs_views).isChecked = true
    }

    /**
     * Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry. The
     * pop is queued before setSelectedFragment commits, so it runs first, and the new screen
     * becomes the only stacked one above the base fragment.
     */
    fun addRootFragment(fragment: Fragment, name: String) {
        supportFragmentManager.popBackStack(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        this@DashboardActivity.setSelectedFragment(fragment)
    }

    /**
     * Pushes the fragment on top of the current stack. The tag and back-stack name come from the
     * fragment's class in setSelectedFragment, not from name.
     */
    fun addFragment(fragment: Fragment, name: String) {
        this@DashboardActivity.setSelectedFragment(fragment)
    }

    /**
     * Every tab clears the stack through addRootFragment, chat included by way of chatMenu.
     * Returning true, even for unlisted ids, lets the bar mark the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cruise -> {
                val fragment = CruiseFragment.newInstance()
                this@DashboardActivity.addRootFragment(
                    fragment,
                    "wall"
                )
            }
            R.id.action_dilfs_views -> {
                val myID = "0"
                val fragment = ProfileFragment.newInstance(myID)
                this@DashboardActivity.addRootFragment(
                    fragment,
                    "dilfs"
                )
            }
            R.id.action_match -> {
                this@DashboardActivity.addRootFragment(
                    MatchFragment.newInstance("match"),
                    "match"
                )
            }
            R.id.action_chat -> {
                chatMenu()
            }
            R.id.action_favorite -> {
                val name = "Favorites"
                this@DashboardActivity.addRootFragment(
                    FavoriteFragment.newInstance(name),
                    "favorites"
                )
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Uses the cached conversations when present, then clears them. The chat badge is removed once
     * the screen is opened.
     */
    private fun chatMenu() {
        var fragment = MessagesFragment.newInstance()
        if (this@DashboardActivity.conversations != null) {
            val s = this@DashboardActivity.conversations!!.size
            fragment = MessagesFragment.newInstance(this@DashboardActivity.conversations!!, s)
        }
        this@DashboardActivity.conversations = null
        this@DashboardActivity.addRootFragment(
            fragment,
            "profile"
        )
        this@DashboardActivity.removeBadge(customBottomBar, R.id.action_chat)
    }

    fun setNavigationCheckedChat() {
        customBottomBar.menu.findItem(R.id.action_chat).isChecked = true
    }

    private fun showPreRegisterFragment() {
        val preRegisterFragment = PreRegisterFragment.newInstance()
        setSelectedFragment(preRegisterFragment)
    }

    /**
     * With no stacked entries, the default handling runs and the activity finishes. Otherwise the
     * top entry is popped. That reverses its transaction: the fragment it added is removed and the
     * fragments hideAllFragments hid are shown again.
     */
    public override fun onBackPressed() {
        // hideBottomCount counts nested requests to hide the header and bottom bar. If setHideBottom
        // ran twice the count is 2; the first back press drops it to 1, and the second restores
        // the bars, which resets the count to 0.
        if(hideBottomCount > 1) {
            hideBottomCount -= 1
        } else if(hideBottomCount == 1) {
            showTopAndBottom()
        }
        val fraManager = supportFragmentManager
        if (fraManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            val name: String
            val index = fraManager.backStackEntryCount - 1
            if (index < 0) {
                val bacEntry = supportFragmentManager.getBackStackEntryAt(0)
                name = bacEntry.name.toString()
                val fragment = supportFragmentManager.findFragmentByTag(name)
                val mTransaction = supportFragmentManager.beginTransaction()
                setSelectedFragment(fragment!!)
            } else {
                val bacEntry = supportFragmentManager.getBackStackEntryAt(index)
                name = bacEntry.name.toString()
                val fragment = supportFragmentManager.findFragmentByTag(name)
                val mTransaction = supportFragmentManager.beginTransaction()
                mTransaction.show(fragment!!)
                mTransaction.commitAllowingStateLoss()
                supportFragmentManager.popBackStack()
                // Leaving the settings screen restores the header and bottom bar whatever
                // hideBottomCount holds.
                if(name.equals("nortenix.dilf.ui.home.profile.settings.MainSettingsFragment")) {
                    showTopAndBottom()
                }
            }
        }
    }
    /**
     * Undoes what launchHomeActivity, listenBus and startTimer set up, so no timer tick, RxBus
     * event or Otto post reaches the destroyed activity.
     */
    override fun onDestroy() {
        stopTimerTask()
        subscriptions.unsubscribe()
        BusStation.getMainThreadBus().unregister(this)
        super.onDestroy()
    }

    /**
     * Hiding, removing and adding happen in one transaction with one back-stack entry named after
     * the class. Opening EventsFragment twice leaves two entries with the same name.
     * commitAllowingStateLoss does not throw after state is saved, but the change can then be lost
     * when the activity is restored.
     */
    private fun setSelectedFragment(fragment: Fragment) {
        val name: String = fragment.javaClass.name
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        val existingFragment = supportFragmentManager.findFragmentByTag(name)
        this@DashboardActivity.hideAllFragments(fm, ft)
        if (existingFragment == null) {
            selectedFragment = fragment
            ft.add(R.id.root_frame, fragment, name)
            ft.addToBackStack(name)
        } else {
            // The earlier copy gives way to the new one, so one fragment holds the tag.
            selectedFragment = fragment
            ft.remove(existingFragment)
            ft.add(R.id.root_frame, fragment, name)
            ft.addToBackStack(name)
        }
        ft.commitAllowingStateLoss()
    }

    /**
     * Hides only fragments whose tag contains the app's package prefix, which is what
     * setSelectedFragment's class-name tags contain. The base fragment, tagged "cruisefragment",
     * and untagged fragments stay visible.
     */
    private fun hideAllFragments(
        supportFragmentManager: FragmentManager,
        ft: FragmentTransaction
    ) {
        val fragments = supportFragmentManager.fragments
        if (fragments != null) {
            for (f in fragments) {
                if (f != null) {
                    if(f.tag != null && f.tag!!.contains("nortenix.dilf")) {
                        ft.hide(f)
                    }
                }
            }
        }
    }

    /**
     * Uses the focused view's window token, falling back to a new View when nothing has focus.
     */
    private fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        if (view == null) {
            view = View(activity)
        }
        inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Otto calls this for each NotificationModel posted to the main-thread bus; it refreshes the
     * unread conversation data, which feeds the chat badge.
     */
    @Subscribe
    fun notificationHandler(notif: NotificationModel?) {
        println("NotificationModel handler homeactivity: ${notif!!.message!!}")
        getUnreadMessages()
    }

    /**
     * Used when neither location permission is granted. OkHttp runs these callbacks on a
     * background thread, so gotLocation is called from there.
     */
    private fun getLocationWithIP(activity: DashboardActivity) {
        val request = Request.Builder()
            .url(DConstants.ip_lookup_url)
            .build()
        var resLocation: Location? = null
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            // A network failure falls back to the stored location or the default one.
            override fun onFailure(call: Call, e: IOException) {
                useLastLocationOrDefault(activity)
            }

            override fun onResponse(call: Call, response: Response?) {
                if (response != null) {
                    val respBody = response.body()
                    if (respBody != null) {
                        val resStr: String = respBody.string()
                        if (resStr.isNotEmpty()) {
                            val resJson = JSONObject(resStr)
                            // Only numeric lat and lon read as Double are accepted. {"lat": 51.5,
                            // "lon": -0.1} gives a location, while {"lat": 51, "lon": 0} reads as
                            // Integer and is ignored. A non-empty body without usable fields
                            // reports nothing and does not fall back.
                            if (resJson.has("lat") && resJson.has("lon") && resJson.get("lat") is Double && resJson.get("lon") is Double) {
                                resLocation = Location("")
                                resLocation!!.latitude = resJson.getDouble("lat")
                                resLocation!!.longitude = resJson.getDouble("lon")
                                gotLocation(activity, resLocation!!)
                            }
                        } else {
                            useLastLocationOrDefault(activity)
                        }
                    }
                }
            }
        })
    }

    /**
     * With a stored location, gotLocation compares it with itself, a distance of 0. Without one,
     * the default coordinates from DConstants become the first location and are sent.
     */
    private fun useLastLocationOrDefault(activity: DashboardActivity) {
        val lastSavedLocation = UserLocation.lastLocation
        if (lastSavedLocation != null) {
            gotLocation(activity, lastSavedLocation)
        } else {
            val defaultLocation = Location("")
            defaultLocation.latitude = DConstants.locationDefaultLatitude
            defaultLocation.longitude = DConstants.locationDefaultLongitude

            gotLocation(activity, defaultLocation)
        }
    }

    /**
     * Returns without a location when Play services are unavailable; a resolvable problem shows
     * Google's dialog, and this can recur on each timer tick. The request uses balanced power
     * accuracy with the normal and fastest intervals from DConstants.
     */
    private fun getLocationUpdates(activity: DashboardActivity) {
        if (!isGooglePlayServicesAvailable(activity)) {
            return
        }
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(activity)
        val locationReq = LocationRequest.create()
        locationReq?.let { _locationReq ->
            _locationReq.interval = DConstants.locationIntervalNormal
            _locationReq.fastestInterval = DConstants.locationFastestInterval
            _locationReq.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
        locationReq?.let { _locationReq ->
            val locationCallback: LocationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    // One answer per request: the timer asks again each minute, so the callback
                    // is removed rather than left to pile up with the next ones.
                    fusedLocationClient.removeLocationUpdates(this)
                    // A null result is dropped after the callback has already been removed.
                    locationResult ?: return
                    locationResult.let { _locationResult ->
                        for (location in _locationResult.locations) {
                            Log.v("Home Activity", "$location")
                            gotLocation(activity, location)
                        }
                    }
                }

                override fun onLocationAvailability(availability: LocationAvailability?) {
                    super.onLocationAvailability(availability)
                }
            }

            // requestLocationUpdates requires a location permission; either fine or coarse is
            // enough here.
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            fusedLocationClient.requestLocationUpdates(
                _locationReq,
                locationCallback,
                Looper.getMainLooper()
            )
        }
    }
    /**
     * The first location is always stored and sent. Later ones replace the stored one only when
     * they are sent, so distance is measured from the last location sent. With a 100 m threshold,
     * two 60 m steps in a line send nothing on the first step and send on the second, which is 120
     * m from the stored point.
     */
    private fun gotLocation (activity: DashboardActivity, location: Location) {
        val lastLocation = UserLocation.lastLocation
        if (lastLocation != null) {
            val distance = calculateDistance(
                lastLocation.latitude,
                lastLocation.longitude,
                location.latitude,
                location.longitude
            )
            if (distance > DConstants.locationMinimumDistance) {
                UserLocation.lastLocation = location
                sendLocationOnServer(activity, location)
            }
        } else {
            UserLocation.lastLocation = location
            sendLocationOnServer(activity, location)
        }
    }
    /**
     * Location.distanceBetween writes the distance in metres into results[0]. A one-element array
     * receives only the distance, not the bearings.
     */
    private fun calculateDistance(
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double
    ): Float {
        val results = FloatArray(1)
        Location.distanceBetween(
            lat1,
            lng1,
            lat2,
            lng2,
            results
        )
        return results[0]
    }

    /**
     * Nothing is sent without a stored token; a missing auth is sent as an empty string. The same
     * values go both as plain arguments and, in the map, through Encr.getParamsEncr. The response
     * and any error are handed to UserInteractor.
     */
    private fun sendLocationOnServer(
        activity: DashboardActivity,
        location: Location
    ) {
        val token = activity.prefs().getString("token", null)
        if (token != null) {
            val authToken = activity.prefs().getString("auth", null) ?: ""
            val params: MutableMap<String, String> = hashMapOf(
                "lat" to location.latitude.toString(),
                "lng" to location.longitude.toString(),
                "auth" to authToken,
                "token" to token
            )
            val subscription = DilfApi.dilfService
                .userLocation(
                    location.latitude.toString(),
                    location.longitude.toString(),
                    Encr.getParamsEncr(params),
                    authToken,
                    token
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        UserInteractor.onSuccess(response)
                    },
                    { error ->
                        UserInteractor.onError(error)
                    }
                )
        }
    }

    /**
     * Any status other than SUCCESS returns false. Only problems the user can resolve get Google's
     * error dialog.
     */
    private fun isGooglePlayServicesAvailable(activity: Activity): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show()
            }
            return false
        }
        return true
    }

    /**
     * Asks the user for nothing; it picks the source from the current grants. Holding either fine
     * or coarse uses the fused provider, and holding neither uses the IP lookup.
     */
    internal fun getLocationPermission() {
        val coarse =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            getLocationWithIP(this)
        } else {
            getLocationUpdates(this)
        }
    }

    /**
     * Other request codes go to super and then to the selected fragment. A location grant has no
     * immediate effect here; it is used the next time getLocationPermission runs, for example on a
     * timer tick.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode == LOCATION_PERMISSION_CODE) {
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(selectedFragment != null)
            selectedFragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The explanation dialog appears only when neither permission is held; "Turn On" starts the
     * system request, and touching outside does not dismiss it. When either permission is already
     * held, a location is requested right away.
     */
    private fun checkBackgroundLocationPermissionAPI30(context: Context) {
        if (!checkSinglePermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            && !checkSinglePermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            val alertBuilder = AlertDialog.Builder(context)
            alertBuilder.setTitle("Use Your Location")
            alertBuilder.setMessage("DILF app collects location data to enable \"Online Closest Guys Near You\", \"Search Capabilities of Members by City\", \"Events Near You\", & \"Favorites Near You\" even when the app is closed or not in use.")
            alertBuilder.setPositiveButton("Turn On") {_, _ ->
                checkLocationPermissionAPI28(context)
            }
            alertBuilder.setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            val dialog = alertBuilder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } else {
            getLocationPermission()
        }
    }

    private fun checkSinglePermission(context: Context, permission: String): Boolean {
        val permissionCheckResult = ContextCompat.checkSelfPermission(context, permission)
        return permissionCheckResult == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for both permissions when either one is missing; the user may grant only coarse.
     */
    fun checkLocationPermissionAPI28(context: Context) {
        if (!checkSinglePermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) || !checkSinglePermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                LOCATION_PERMISSION_CODE
            )
        }
    }


    /**
     * Pins the fragment container's top to the layout's top, drops its bottom margin and raises
     * its elevation, so it draws over the header and the bottom bar.
     */
    fun hideTopAndBottom() {
        root_frame.elevation = resources.getDimension(R.dimen._5sdp)
        val layout = findViewById<ConstraintLayout>(R.id.clDashboard)
        var constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.clear(R.id.root_frame, ConstraintSet.TOP)
        constraintSet.connect(R.id.root_frame,ConstraintSet.TOP, R.id.clDashboard, ConstraintSet.TOP)
        constraintSet.applyTo(layout)

        val params = root_frame?.layoutParams
        (params as? ViewGroup.MarginLayoutParams)?.bottomMargin =0
        root_frame?.layoutParams = params
    }

    /**
     * Reverses hideTopAndBottom: the container sits below ivAppicon again with a 36sdp bottom
     * margin and no elevation. hideBottomCount returns to 0, so the next setHideBottom hides
     * again.
     */
    fun showTopAndBottom() {
        hideBottomCount = 0
        root_frame.elevation = 0F
        val layout = findViewById<ConstraintLayout>(R.id.clDashboard)
        var constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.clear(R.id.root_frame, ConstraintSet.TOP)
        constraintSet.connect(R.id.root_frame,ConstraintSet.TOP, R.id.ivAppicon, ConstraintSet.BOTTOM)
        constraintSet.applyTo(layout)
        val params = root_frame?.layoutParams
        (params as? ViewGroup.MarginLayoutParams)?.bottomMargin = resources.getDimension(R.dimen._36sdp).roundToInt()
        root_frame?.layoutParams = params
    }

    /**
     * Counts setHideBottom calls not yet undone by back presses; 0 means the header and bar are
     * shown.
     */
    var hideBottomCount = 0

    /**
     * Only the first call changes the layout; later calls only raise the count that onBackPressed
     * lowers.
     */
    fun setHideBottom() {
        hideBottomCount ++
        if(hideBottomCount == 1) {
            hideTopAndBottom()
        }
    }

    /**
     * Left empty, so base-class calls to show or hide progress do nothing on this screen.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    /**
     * Sends a profile request for a fixed user id with the stored token and auth. A successful
     * response is only logged, and an error goes to UserInteractor.onError.
     */
    fun getUser_2() {
        val session = prefs()
        val auth = session.getString("auth", null)

        val hashMapData: MutableMap<String, String> = hashMapOf()
        val sess = prefs()
        val token = sess.getString("token", null)
        hashMapData["token"] = token!!
        hashMapData["auth"] = auth ?: ""
        hashMapData["user_id"] = "51049"


        val gets = DilfApi.dilfService
            .getUserProfile(Encr.getParamsEncr(hashMapData), token, auth ?: "", "51049")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.v("RAG", it.toString())
            },
                { error ->
                    UserInteractor.onError(error)
                    Log.v("RAG", error.toString())
                })
    }


}
