/*
 * Shows another member's profile and lets the viewer act on it: favourite, poke, share a private
 * album, open one shared with them, block, report, chat and video call. onCreate reads the User
 * passed by start. Then setupTexts, setupUI and setupActions draw the screen and wire the buttons,
 * getReceivedAlbumUser asks the server which albums this member has shared, and listenBus starts
 * listening. Most actions only send a request through UserInteractor, and their icons change when
 * RxBus later delivers a BaseUserAction message. A UserEvent with the same id replaces user and
 * redraws the screen. An opened album goes back to the caller through setResult with code 67.
 */
package nortenix.dilf.ui.home.detail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.viewpager2.widget.ViewPager2
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Calendar
import java.util.HashMap
import kotlin.collections.listOfNotNull
import kotlin.text.equals
import kotlinx.android.synthetic.main.activity_user_details.*
import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.data.remote.interactor.VideoChatInteractor
import nortenix.dilf.domain.event.BaseUserAction
import nortenix.dilf.domain.event.UserEvent
import nortenix.dilf.domain.model.Album
import nortenix.dilf.domain.model.Photo
import nortenix.dilf.domain.model.User
import nortenix.dilf.domain.model.UserCredentials
import nortenix.dilf.ui.base.BaseNotOnTopHierarchyActivity
import nortenix.dilf.ui.home.chat.ChatActivity
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.ui.videoChat.VideoChatViewActivity
import nortenix.dilf.util.Attributes
import nortenix.dilf.util.Encr
import nortenix.dilf.util.prefs
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import nortenix.dilf.util.showSnackBar
import me.kaede.tagview.Tag
import org.michaelbel.bottomsheet.BottomSheet
import org.michaelbel.bottomsheet.BottomSheetCallback
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Implements PopupMenu.OnMenuItemClickListener so a popup menu can route its video and options
 * items to onMenuItemClick.
 */
class UserDetailActivity : BaseNotOnTopHierarchyActivity(), PopupMenu.OnMenuItemClickListener {

    companion object {
        /**
         * Extra key for the serialized User; onCreate reads it back with getSerializableExtra and
         * checks its type before casting.
         */
        const val INTENT_USER = "intent_user_key"
        /**
         * Does nothing when activity is null. It starts this screen with request code 67, the same
         * number that albumPressed uses as its result code.
         */
        internal fun start(activity: Activity?, user: User) {
            if (activity != null) {
                val intent = Intent(activity, UserDetailActivity::class.java).apply {
                    putExtra(INTENT_USER, user)
                }
                activity.startActivityForResult(intent, 67)
            }
        }
    }

    /**
     * Set in onCreate from the intent and replaced whenever a UserEvent for the same id arrives.
     * Every draw and action method reads it at the time it runs.
     */
    private lateinit var user: User
    /**
     * Both are read from UserCredentials in onCreate. Most actions also reread the auth signature
     * from prefs under the key auth and use that value for their requests.
     */
    private var token: String? = null
    private var auth: String? = null
    val handler = Handler()
    /**
     * Holds the two RxBus subscriptions made in listenBus so onDestroy can end them together.
     */
    private val subscriptions = CompositeSubscription()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_details)
        val userIntent = intent.getSerializableExtra(INTENT_USER)
        if (userIntent != null && userIntent is User)
            user = intent.getSerializableExtra(INTENT_USER) as User
        else finish()
        auth = UserCredentials.getAuth(this)
        token = UserCredentials.getToken(this)
         // The returned value is not used here; user is replaced in listenBus when a UserEvent
         // arrives. A guest has no auth: getReceivedAlbumUser sends them to PreRegisterActivity.
         if (auth != null) UserInteractor.getUserProfile(token!!, auth!!, "" + "${user.id}");

        // All of these read user, so it has to be set before them. setupTexts fills the header and
        // body text, setupUI the pager, icons and partner row, and setupActions the click
        // listeners. getReceivedAlbumUser decides which album icon shows, and listenBus subscribes
        // last.
        setupTexts()
        setupUI()
        setupActions()
        getReceivedAlbumUser()
        listenBus()
    }

    override fun onDestroy() {
        // Ending the subscriptions keeps bus events from touching this activity's views after it
        // is destroyed.
        subscriptions.unsubscribe()
        super.onDestroy()
    }

    fun setImageViewPager() {
        // Admin privileges count as pro; otherwise the ispro preference decides. The result is
        // passed on to ImagePagerAdapter.
        var adminPrivileges: Boolean = prefs().getBoolean("adminpro", false)
        val isPro: Boolean =
            if (adminPrivileges) adminPrivileges else prefs().getBoolean("ispro", false)

        /*images*/
        var images = arrayListOf<Photo>()
        // The first page is the profile picture, wrapped in a Photo with only its picture field
        // filled, so it comes before the gallery photos.
        val i =
            Photo(0, "", "", 0, "", user.pic.toString(), 0, "", "", "", "", "", 0)
        images.add(i)
        var pos: Int = 0;
        var photosListResult = user.photos
        // When photos is null, the pager gets no adapter and riPhotos is not bound to it.
        if (photosListResult != null) {
            images.addAll(photosListResult)

            val adapter = ImagePagerAdapter(this, images, isPro)
            vpPhotos.adapter = adapter
            vpPhotos.currentItem = pos
            riPhotos.setWithViewPager2(vpPhotos)
            vpPhotos?.registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        pos = position
                    }
                }
            )
        }

    }

    fun SetMenuAndBottomsheet() {
        // The sheet inside the coordinator layout is reset to collapsed each time this runs, which
        // includes every redraw after a UserEvent.
        val sheet = coordinatorLayout.findViewById<View>(R.id.bottom_sheet)
        val sheetBehavior = BottomSheetBehavior.from(sheet)
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        // The back arrow closes the screen without setting a result.
        ivBack.setOnClickListener { finish() }
    }

    /**
     * Returns true for the two handled ids so the popup treats the click as consumed; any other id
     * returns false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_user_detail_video_id -> {
                videoCallPressed()
                true
            }

            R.id.menu_user_detail_three_dots_id -> {
                showBottomSheet()
                true
            }
            else -> false
        }
    }

    /**
     * Set by getReceivedAlbumUser when a private album from this member is found. albumPressed
     * depends on it being non-null, and that holds because the blue icon that calls it becomes
     * visible only in the branch that sets it.
     */
    var album: Album? = null
   /**
    * Tapped from the white album icon, which shows when no private album from this member was
    * found; it only shows a toast.
    */
   private fun albumPressedShare() {
        Toast.makeText(
            this@UserDetailActivity,
            "Private Albums Photos are locked",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Attaches user to the album, returns the album under the extra key user with result code 67,
     * then closes the screen.
     */
    private fun albumPressed() {
        val returnIntent = Intent()
        album!!.user = user
         returnIntent.putExtra("user",album)
           setResult(67, returnIntent)
           finish()
    }

    private fun groupPressed(name: String) {
        val returnIntent = Intent()
         returnIntent.putExtra("user",name)
           setResult(68, returnIntent)
           finish()
    }

    /**
     * Binds each bottom-bar button to its handler. The block button opens the options sheet
     * instead of blocking directly.
     */
    private fun setupActions() {
        albumAccess.setOnClickListener { albumImagePressed() }
        userPoke.setOnClickListener { userPokePressed() }
        userFavorite.setOnClickListener { userFavoritePressed() }
        userAlbumBlue.setOnClickListener { albumPressed() }
        userAlbumWhite.setOnClickListener { albumPressedShare() }
        userAlbumWhite.setOnClickListener { albumPressedShare() }
        userBlock.setOnClickListener { showBottomSheet() }
        userVideo.setOnClickListener { videoCallPressed() }
        userChat.setOnClickListener { userChatPressed() }
    }

    private fun setupTexts() {
        tvUsername.text = user.username
        // Uses an exact, case-sensitive match on online, because ignoreCase is false. Any other
        // value, null included, is shown as offline.
        if (user.online_status.equals("online", false)) {
            ivUserOnline.setImageDrawable(resources.getDrawable(R.drawable.ic_online_dilf_icon))
            tvUserOnline.text = "Online"
        } else {
            ivUserOnline.setImageDrawable(resources.getDrawable(R.drawable.ic_offline_dilf_icon))
            tvUserOnline.text = "Offline"
        }


        // Builds "City, Country", or just whichever one is present. Each value goes through
        // Utils.getTag, and only the tag's text is kept.
        var locString = ""
        if (!user.city.isNullOrEmpty()) {
            locString = Utils.getTag(user.city).text
        }
        if (!user.country.isNullOrEmpty()) {
            locString = if (locString.isNotEmpty()) {
                locString + ", " + Utils.getTag(user.country).text
            } else {
                Utils.getTag(user.country).text
            }
        }

        var info = ""
        // Age is the current year minus the birth year minus one, so a birth year 40 below the
        // current one shows 39. Without a birth year the location is left out as well, because it
        // is only added in this line.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val birthYear = user.birth_year
        if (birthYear != null) {
            info = "" + (year - birthYear.toInt() - 1) + " | " + locString
        }

        // Relationship status starts a new line and is followed by a newline, so ethnicity comes
        // on the line after it with no separator.
        if (!user.relationship_status.isNullOrEmpty()) {
            if (info.isNotEmpty()) info += "\n"
            info = info + Attributes.getNameWithId(user.relationship_status) + "\n"
        }

        if (!user.ethnicity.isNullOrEmpty()) {
            info = info + Utils.capitalize(Attributes.getNameWithId(user.ethnicity))
        }

        // Height, weight and body hair each skip empty values and the unset marker, and they are
        // joined with " | ". Trace: age 39, location "A, B", status S, ethnicity E, height H and
        // weight 180 give "39 | A, B", then "S", then "E | H | 180 lbs", on three lines.
        if (!user.body_height.isNullOrEmpty() && "unset" != user.body_height) {
            if (info.isNotEmpty()) info = info + " | "
            info = info + user.body_height
        }

        if (!user.body_weight.isNullOrEmpty() && "unset" != user.body_weight) {
            if (info.isNotEmpty()) info = info + " | "
            info = info + user.body_weight + " lbs"
        }

        if (!user.body_hair.isNullOrEmpty() && "unset" != user.body_hair) {
            if (info.isNotEmpty()) info = info + " | "
            info = info + Utils.getTag(user.body_hair).text
        }

        tvBody.text = info
        setDistance()
    }

    /**
     * Distance shows only when it is above zero; otherwise the pin icon is hidden.
     */
    private fun setDistance() {
        tvUsername.text = user.username
        var infoDistance = ""
        if (user.distance > 0) {
            ivUserPin.visibility = View.VISIBLE
            val isMetricSystem: Boolean =
                this@UserDetailActivity.prefs().getBoolean("usemetricsystem", false)

            if (infoDistance.isNotEmpty()) infoDistance = infoDistance + " , "

            // With the metric setting the stored value is shown as kilometres. Otherwise it is
            // multiplied by 0.621371 and formatted with two decimals, so 10 becomes "6.21 mi
            // away".
            if (isMetricSystem) infoDistance = infoDistance + user.distance.toString() + " km away"
            else {
                // kilometres to miles
                val df = String.format(
                    "%.2f",
                    (user.distance * 0.621371)
                )
                infoDistance = infoDistance + df + " mi away"
            }
        } else ivUserPin.visibility = View.GONE
        // The text is written only while the view is empty, so a redraw after a UserEvent keeps
        // the distance that was shown first.
        if (tvDistance.text.toString().isEmpty())
            tvDistance.text = infoDistance
    }

    private fun setupUI() {
        // setUserDetailUI clears and refills the tag groups and detail rows. The pager and sheet
        // setup then run again on every redraw.
        setUserDetailUI(user)
        setImageViewPager()
        SetMenuAndBottomsheet()
        // A null is_faved counts as not favourited; the filled icon shows only for true.
        // is_albumaccess below follows the same rule.
        if (user.is_faved != null ) {
             if( user.is_faved as Boolean){
                    userFavorite.setImageDrawable(resources.getDrawable(R.drawable.ic_bottom_tapped_favorites_icon))
               }
            else{

                 userFavorite.setImageDrawable(resources.getDrawable(R.drawable.ic_bottom_favorite_white))

             }

        } else {
            userFavorite.setImageDrawable(resources.getDrawable(R.drawable.ic_bottom_favorite_white))
        }
        // The blue icon matches the unshare wording in albumImagePressed, so it marks that the
        // viewer's private album is currently shared with this member.
        if (user.is_albumaccess != null ) {
            if( user.is_albumaccess as Boolean){
                albumAccess.setImageDrawable(resources.getDrawable(R.drawable.ic_album_blue))
            }
            else{
                albumAccess.setImageDrawable(resources.getDrawable(R.drawable.ic_album))

            }

        } else {
            albumAccess.setImageDrawable(resources.getDrawable(R.drawable.ic_album))
        }

        // The partner is kept in a local, so the click opens this partner even if user is replaced
        // later. Tapping the row opens a new detail screen for the partner.
        val partner = user.partner
        if (partner!=null){
            llPartner.visibility = View.VISIBLE
            tvPartner.text = user.partner?.username
            llPartner.setOnClickListener { start(this, partner) }
        } else  llPartner.visibility = View.GONE

    }

    /**
     * Needs auth and the viewer's own id. The server is told about the call before the video chat
     * screen opens with this member's id and the viewer's id.
     */
    private fun videoCallPressed() {
        if (auth != null) {

            // The own user id is read as an Int; a missing one reads as -1.
            val myId = UserCredentials.getUserID(this)?.toInt()
            // call users video chat api
            if (myId != null) {
                VideoChatInteractor.userVideoCallStart(token!!, auth!!, "" + user.id)
                VideoChatViewActivity.start(this@UserDetailActivity, user.id, myId)
            }

        }
    }

    /**
     * Viewers who are not connected go to pre-registration. The prompt wording and the confirm
     * label follow is_albumaccess, with null read as false.
     */
    private fun albumImagePressed() {

        if (!UserCredentials.isConnected(this)) {
            showPreRegisterActivity()
            return
        }
        val authSignature = prefs().getString("auth", null)
       // listOfNotNull drops nulls, so a size of 3 means token, user and the stored auth are all
       // present. If only the token is missing, nothing happens.
       if  (listOfNotNull(token, user, authSignature).size == 3) {
           val is_albumaccess = user.is_albumaccess ?: false
           val msg = if (is_albumaccess) "Are you sure you want to unshare your Private Album?" else "Are you sure you want to share your Private Album?"
           val confirmBtnText = if (is_albumaccess) "Unshare" else "Share"
           val sDialog =
               SweetAlertDialog(this@UserDetailActivity, SweetAlertDialog.WARNING_TYPE)
                   .setTitleText("Album $confirmBtnText").setContentText(msg).setConfirmText(confirmBtnText)
                   .setConfirmClickListener { sDialog ->
                       sDialog.dismissWithAnimation()
                       // Confirming flips the icon and the local flag right away, without waiting
                       // for the server. The next prompt then offers the opposite choice.
                       if(is_albumaccess ==true) albumAccess.setImageDrawable(resources.getDrawable(R.drawable.ic_album))else  albumAccess.setImageDrawable(resources.getDrawable(R.drawable.ic_album_blue))
                       UserInteractor.userAlbumAccess(token!!, authSignature!!, "" + user.id)
                       user.is_albumaccess = !is_albumaccess
                   }
                   .setCancelButton("Cancel", AlbumDismissListener)
           sDialog.show()
           // The dialog's two buttons are recoloured after show().
           sDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.white))
           sDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                   .setBackgroundColor(resources.getColor(R.color.gray3))
           sDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.white))
           sDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                   .setBackgroundColor(resources.getColor(R.color.gray3))
       }else if(authSignature==null){
           showPreRegisterActivity()

       }
    }

    /**
     * Uses the same guards as albumImagePressed. Confirming only sends the poke; the icon fills
     * when listenBus receives "Poke success".
     */
    private fun userPokePressed() {
        if (!UserCredentials.isConnected(this)) {
            showPreRegisterActivity()
            return
        }
        val authSignature = prefs().getString("auth", null)

        if  (listOfNotNull(token, user, authSignature).size == 3) {
            val sDialog = SweetAlertDialog(this@UserDetailActivity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Confirm DILF")
                    .setContentText("Would you like to DILF this person? Dude, Daddy, Discreet, Don't Know... I would Like to F***")
                    .setConfirmText("DILF")
                    .setConfirmClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                        UserInteractor.userPoke(token!!, authSignature!!, "" + user.id)
                    }
                    .setCancelButton("Cancel", PokeDismissListener)
            sDialog.show()
            sDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.white))
            sDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(resources.getColor(R.color.gray3))
            sDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.white))
            sDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(resources.getColor(R.color.gray3))
        } else if (authSignature==null) {
            showPreRegisterActivity()
        }
    }

    /**
     * Sends add or remove depending on the current is_faved, with null read as not favourited, so
     * the request is add. Neither the flag nor the icon changes here; listenBus updates both from
     * the server's reply message. A missing token does nothing.
     */
    private fun userFavoritePressed() {
        if (!UserCredentials.isConnected(this)) {
            showPreRegisterActivity()
            return
        }
        val authSignature = prefs().getString("auth", null)
        if (token != null) {
            if (authSignature != null) {

            val is_faved = user.is_faved ?: false
            if (is_faved) UserInteractor.userFavorites(token!!, authSignature, "" + user.id, "remove") else  UserInteractor.userFavorites(token!!, authSignature, "" + user.id, "add")
            } else {
                showPreRegisterActivity()
            }

        }
    }
    /**
     * Called last in onCreate. Both subscriptions go into subscriptions so onDestroy can end them.
     */
    fun listenBus(){
        subscriptions.add(RxBus.listen(BaseUserAction::class.java).subscribe(object :Action1<BaseUserAction> {
                override fun call(action: BaseUserAction?) {
                    // "Poke success" fills the poke icon, "Removed from favorites" clears the
                    // favourite and "Added to favorites" fills it. Other messages (the album
                    // share reply) leave both icons alone.
                    if (action?.message == "Poke success") {
                     userPoke.setImageDrawable(resources.getDrawable(R.drawable.ic_bottom_tapped_dilfs_views_icon))
                    }
                    else{
                        if (action?.message == "Removed from favorites") {
                        user.is_faved = false
                            userFavorite.setImageDrawable(resources.getDrawable(R.drawable.ic_bottom_favorite_white))
                        }else if (action?.message == "Added to favorites") {
                            user.is_faved = true
                            userFavorite.setImageDrawable(resources.getDrawable(R.drawable.ic_bottom_tapped_favorites_icon))
                        }
                    }
                }
            }))
        subscriptions.add(RxBus.listen(UserEvent::class.java).subscribe(object :
                Action1<UserEvent> {
                override fun call(action: UserEvent) {
                  // The whole user is replaced and the screen is redrawn from it. Another screen's
                  // profile (the partner's) is skipped.
                  if (action.user.id != user.id) return
                  user=  action.user
                    // The redraw runs setupTexts and then setupUI, as onCreate does. The listeners
                    // from setupActions stay in place and read the new user when tapped.
                    setupTexts()
                    setupUI()
                }}))
    }

    /**
     * Chat opens only for connected users; everyone else goes to pre-registration.
     */
    private fun userChatPressed() {
        if (UserCredentials.isConnected(this))
            showChatForUser()
        else
            showPreRegisterActivity()
    }

    private fun showChatForUser() = ChatActivity.start(this, user)

    private fun showPreRegisterActivity() = PreRegisterActivity.start(this@UserDetailActivity)


    /**
     * In the options sheet, index 0 reports, 1 blocks or unblocks, and 2 closes. The block label
     * follows is_blocked, with null read as not blocked.
     */
    private fun showBottomSheet() {

        val isBlocked = user.is_blocked ?: false

        val blockMsg = if (isBlocked) "Remove Block" else "Block User"

        val items = arrayOf<CharSequence>("Report User", blockMsg, "Cancel")

        BottomSheet.Builder(this@UserDetailActivity)
                .setWindowDimming(80)
                .setTitleMultiline(true)
                .setBackgroundColor(Color.parseColor("#000000"))
                .setTitleTextColor(Color.parseColor("#8e8e8e"))
                .setItemTextColor(Color.parseColor("#ffffff"))
                .setCellHeight(200)
                .setFullWidth(true)
                .setDividers(true)
                .setItems(items) { dialog, which ->

                    when (which) {

                        // The local flag flips before the request is sent, so the next opening
                        // shows the other label. A snackbar appears only when blocking.
                        1 -> {

                            val authSignature = prefs().getString("auth", null)
                            // The token is asserted non-null; only a missing auth signature sends
                            // the viewer to pre-registration.
                            val token = token!!
                            if (authSignature != null) {

                                val blocked = user.is_blocked ?: false

                                if (blocked) {
                                    user.is_blocked = false
                                    UserInteractor.blockUser(token, authSignature, "" + user.id, "remove")
                                } else {
                                    user.is_blocked = true
                                    UserInteractor.blockUser(token, authSignature, "" + user.id, "add")
                                    showSnackBar("User Blocked")
                                }
                            } else {
                                showPreRegisterActivity()
                            }
                        }
                        // Reporting opens a dialog for the reason; nothing is sent until it is
                        // confirmed there.
                        0 -> {
                            val authSignature = prefs().getString("auth", null)
                            val token = token!!
                            if (authSignature != null) {
                                reportUser(token, authSignature, "" + user.id)
                            } else {
                                showPreRegisterActivity()
                            }
                        }
                        2 -> dialog.dismiss()
                    }

                }
                .setOnShowListener { dialog -> }
                .setOnDismissListener { dialog -> }
                .setCallback(object : BottomSheetCallback {
                    override fun onShown() {
                    }

                    override fun onDismissed() {
                    }
                })
                .setTitle("Options")
                .show()
    }

    /**
     * Each section shows only when it has content and is hidden otherwise, so a redraw with less
     * data clears old rows. Returns early when lliam is absent from the layout.
     */
    private fun setUserDetailUI(user: User) {
        if (lliam == null) {
            return
        }
        // Tags are appended, so each drawing of this user starts from empty tag views.
        for (tags in listOf(iamtags, fetishTags, intoTags, openToTags, sexPreferencesTags, safetyTags)) tags.removeAllTags()
        // Each tag list goes through Utils.removeDuplicates, and each item becomes a Tag through
        // Utils.getTag before it is added. A null or empty list hides its row.
        if (user.iam != null && user.iam!!.size > 0) {
            lliam.visibility = View.VISIBLE
            val myList = Utils.removeDuplicates(user.iam)

            for (item in myList) {
                val myTag: Tag = Utils.getTag("$item")
                iamtags.addTag(myTag)
            }

            tvIam.text = "I am "
        } else {
            lliam.visibility = View.GONE
        }

        if (user.fetish != null && user.fetish!!.size > 0) {
            llfetishtags.visibility = View.VISIBLE
            val myList = Utils.removeDuplicates(user.fetish)

            for (item in myList) {
                val myTag: Tag = Utils.getTag("$item")
                fetishTags.addTag(myTag)
            }
        } else {
            llfetishtags.visibility = View.GONE
        }

        if (user.iaminto != null && user.iaminto!!.size > 0) {
            lliaminto.visibility = View.VISIBLE
            val myList = Utils.removeDuplicates(user.iaminto)

            for (item in myList) {
                val myTag: Tag = Utils.getTag("$item")
                intoTags.addTag(myTag)
            }

            tvIamInto.text = "I am into "
        } else {
            lliaminto.visibility = View.GONE
        }

        if (user.iamopento != null && user.iamopento!!.size > 0) {
            llopento.visibility = View.VISIBLE
            val myList = Utils.removeDuplicates(user.iamopento)

            for (item in myList) {
                val myTag: Tag = Utils.getTag("$item")
                openToTags.addTag(myTag)
            }
        } else {
            llopento.visibility = View.GONE
        }

        if (user.sex_preferences != null && user.sex_preferences!!.size > 0) {
            llsextags.visibility = View.VISIBLE
            val myList = Utils.removeDuplicates(user.sex_preferences)

            for (item in myList) {
                val myTag: Tag = Utils.getTag("$item")
                sexPreferencesTags.addTag(myTag)
            }
        } else {
            llsextags.visibility = View.GONE
        }

        if (user.safety_practices != null && !user.safety_practices!!.isEmpty()) {
            llsafety.visibility = View.VISIBLE
            val myList = Utils.removeDuplicates(user.safety_practices)

            for (item in myList) {
                val myTag: Tag = Utils.getTag("$item")
                safetyTags.addTag(myTag)
            }
        } else {
            llsafety.visibility = View.GONE
        }

        // A text field counts as empty when it is null, has length zero or holds the unset marker.
        // Otherwise its value is shown through Attributes.getNameWithId.
        if (user.what_i_am_looking_for != null && user.what_i_am_looking_for!!.length > 0 && "unset" != user.what_i_am_looking_for) {
            llwhatlooking.visibility = View.VISIBLE
            tvWhatLookingfor.text = (Attributes.getNameWithId(user.what_i_am_looking_for))
        } else {
            llwhatlooking.visibility = View.GONE
        }

        if (user.whatido != null && user.whatido!!.length > 0 && "unset" != user.whatido) {
            llWhatIdo.visibility = View.VISIBLE
            tvWhatIDo.text = (Attributes.getNameWithId(user.whatido))
        } else {
            llWhatIdo.visibility = View.GONE
        }

        if (user.aboutme != null && user.aboutme!!.length > 0 && "unset" != user.aboutme) {
            llaboutme.visibility = View.VISIBLE
            tvAboutMe.text = (Attributes.getNameWithId(user.aboutme))
        } else {
            llaboutme.visibility = View.GONE
        }

        // The relationship row is always hidden; relationship status appears in the body text from
        // setupTexts instead.
        llRelationship.visibility = View.GONE

        // Each social row shows the raw handle, and its icon opens an ACTION_VIEW intent on the
        // service's web address with the handle appended. A handle of name opens the path name on
        // that site.
        if (user.facebook != null && user.facebook!!.length > 0 && "unset" != user.facebook) {
            llFacebook.visibility = View.VISIBLE
            tvFacebook.text = user.facebook
            ivFacebook.setOnClickListener {
                val url = "https://www.facebook.com/" + user.facebook
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            llFacebook.visibility = View.GONE
        }

        if (user.twitter != null && user.twitter!!.length > 0 && "unset" != user.twitter) {
            llTwitter.visibility = View.VISIBLE
            tvTwitter.text = user.twitter
            ivTwitter.setOnClickListener {
                val url = "https://twitter.com/" + user.twitter
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            llTwitter.visibility = View.GONE
        }

        if (user.instagram != null && user.instagram!!.length > 0 && "unset" != user.instagram) {
            llInstagram.visibility = View.VISIBLE
            tvInstagram.text = user.instagram
            ivInstagram.setOnClickListener {
                val url = "https://www.instagram.com/" + user.instagram
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            llInstagram.visibility = View.GONE
        }

        if (user.snapchat != null && user.snapchat!!.length > 0 && "unset" != user.snapchat) {
            llsnapchat.visibility = View.VISIBLE
            tvSnapchat.text = user.snapchat
            ivSnapchat.setOnClickListener {
                val url = "https://www.snapchat.com/" + user.snapchat
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            llsnapchat.visibility = View.GONE
        }

        // The homepage is opened as typed instead of being appended to a base address.
        if (user.homepage != null && user.homepage!!.length > 0 && "unset" != user.homepage) {
            llHomepage.visibility = View.VISIBLE
            tvHomepage.text = user.homepage
            ivHomepage.setOnClickListener {
                val i = Intent(Intent.ACTION_VIEW)
                // An address without a scheme ("www.site.example") is opened as http.
                i.data = Uri.parse(if (Uri.parse(user.homepage).scheme == null) "http://" + user.homepage else user.homepage)
                startActivity(i)
            }
        } else {
            llHomepage.visibility = View.GONE
        }

        if (user.psn != null && user.psn!!.length > 0 && "unset" != user.psn) {
            llPsn.visibility = View.VISIBLE
            tvPsn.text = user.psn
            ivPsn.setOnClickListener {
                val url = "https://www.playstation.com/" + user.psn
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            llPsn.visibility = View.GONE
        }

        if (user.xbox_live != null && user.xbox_live!!.length > 0 && "unset" != user.xbox_live) {
            llXbox.visibility = View.VISIBLE
            tvXbox.text = user.xbox_live
            ivXbox.setOnClickListener {
                val url = "https://www.xbox.com/" + user.xbox_live
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            llXbox.visibility = View.GONE
        }

        if (user.hotcigarmen != null && user.hotcigarmen!!.length > 0 && "unset" != user.hotcigarmen) {
            llHotcigarmen.visibility = View.VISIBLE
            tvHotcigarmen.text = user.hotcigarmen
            ivHotcigarmen.setOnClickListener {
                val url = "https://site-one.example/" + user.hotcigarmen
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            llHotcigarmen.visibility = View.GONE
        }

        if (user.fullfetish != null && user.fullfetish!!.length > 0 && "unset" != user.fullfetish) {
            llFullFetish.visibility = View.VISIBLE
            tvFullFetish.text = user.fullfetish
            ivFullFetish.setOnClickListener {
                val url = "https://site-two.example/" + user.fullfetish
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            llFullFetish.visibility = View.GONE
        }

        if (user.daddyissues != null && user.daddyissues!!.length > 0 && "unset" != user.daddyissues) {
            llDaddyIssues.visibility = View.VISIBLE
            tvDaddyIssues.text = user.daddyissues
            ivDaddyIssues.setOnClickListener {
                val url = "https://site-three.example/" + user.daddyissues
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            llDaddyIssues.visibility = View.GONE
        }


        // The next-event row is always hidden.
        llNextEvent.visibility = View.GONE

    }

    /**
     * Builds a themed dialog with a text field for the reason; the field takes focus before the
     * dialog is shown.
     */
    private fun reportUser(token: String, auth: String, reportUser: String) {

        val builder = AlertDialog.Builder(ContextThemeWrapper(this@UserDetailActivity,
                R.style.AlertDialogCustom))

        val inflater = layoutInflater
        builder.setTitle("resons for reporting " + user.username)
        val view = inflater.inflate(R.layout.alert_dialog_with_edittext, null)
        val comment = view.findViewById<EditText>(R.id.editText)
        comment.requestFocus()
        builder.setView(view)

        // On Report, the keyboard is hidden and the typed text, which may be empty, is sent with
        // the member id. The snackbar appears at once, not after a server reply.
        builder.setPositiveButton("Report") { dialog, which ->
            getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

            UserInteractor.reportUser(token, auth, reportUser, comment.text.toString())

            showSnackBar("User Reported")
        }

        // Cancel only lets the dialog close.
        builder.setNeutralButton("Cancel") { dialog, which ->
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Decides which album icon shows: blue when this member has shared a private album with the
     * viewer, white otherwise. Runs once, from onCreate.
     */
    fun getReceivedAlbumUser() {
        val authSignature = prefs().getString("auth", null)
          // Without a stored token, as without auth below, the viewer is sent to PreRegisterActivity.
          token ?: return showPreRegisterActivity()

        if (authSignature != null) {
            // The same values go into the encrypted parameter map and are also passed as separate
            // arguments; next_token is empty in both.
            val hashMap: HashMap<String, String> = hashMapOf(
                "token" to token!!,
                "auth" to authSignature,
                "next_token" to "",
                "user_id" to "${user.id}"
            )

            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // so both callbacks can change views directly.
            DilfApi.dilfService.getReceivedAlbumUser(
                Encr.getParamsEncr(hashMap),
                token!!,
                authSignature,
                "",
                "${user.id}"
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                      { response ->
                                    val albums = response.data.received_albums

                                    // White is the default. An album named "Private Album" whose
                                    // user_id equals this member's id as a string switches the
                                    // icon to blue and is kept in album. With several matches, the
                                    // last one wins.
                                    userAlbumBlue.visibility = View.GONE
                                    userAlbumWhite.visibility = View.VISIBLE
                                    for ( receivedAlbum in albums){
                                        if(receivedAlbum.name  == "Private Album" && receivedAlbum.user_id == ""+user.id){
                                            userAlbumBlue.visibility = View.VISIBLE
                                            userAlbumWhite.visibility = View.GONE
                                            album = receivedAlbum
                                        }
                                    }


                            },{
                                            // On any error the white icon shows, the same as when
                                            // nothing matches.
                                            userAlbumBlue.visibility = View.GONE
                                            userAlbumWhite.visibility = View.VISIBLE

                            })
        } else {
            showPreRegisterActivity()
        }
    }

}
