/*
 * Shows another member's profile and the actions a viewer can take on it: favorite, poke, album
 * sharing, chat, video call, report and block. onFragmentStarted reads the User passed in by
 * newInstance and fills the header fields. It also stores the token from preferences, requests the
 * full profile through UserInteractor, and shows or hides the action icons depending on whether an
 * auth value is stored and whether the profile is the viewer's own. listenBus handles UserEvent by
 * replacing user and redrawing the detail sections through setUserDetailUI, and handles ErrorEvent
 * with a snackbar. The action handlers read auth from preferences on each press, send guests to
 * PreRegisterActivity, and flip the matching flag on user when they issue the request, so user
 * holds the state the icons show.
 */
package nortenix.dilf.ui.home.detail

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import cn.pedant.SweetAlert.SweetAlertDialog
import java.util.Calendar
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.data.remote.interactor.VideoChatInteractor
import nortenix.dilf.domain.event.BaseUserAction
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.UserEvent
import nortenix.dilf.domain.model.Photo
import nortenix.dilf.domain.model.User
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.chat.ChatActivity
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.ui.videoChat.VideoChatViewActivity
import nortenix.dilf.util.Attributes
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import me.kaede.tagview.TagView
import org.michaelbel.bottomsheet.BottomSheet
import org.michaelbel.bottomsheet.BottomSheetCallback

/**
 * Must be hosted by DashboardActivity, since the back button casts activity to it. It must also be
 * created through newInstance or newInstanceWithSender so that its arguments hold a User.
 */
class UserDetailFragment : BaseFragment() {
    private val localClassName = "UserDetailFragment"

    /**
     * The profile being shown. It starts as the copy taken from the arguments and is replaced by
     * each UserEvent. The action handlers read and flip its is_faved, is_albumaccess and
     * is_blocked flags, so each later press chooses the opposite action.
     */
    var user: User? = null

    override fun getLayoutId(): Int =
        R.layout.activity_user_detail

    override fun onFragmentStarted() {
        // Returns early when no activity is attached or the inflated view has no tvAge, so nothing
        // below runs against a missing layout.
        if (baseActivity == null || requireView().findViewById<View>(R.id.tvAge) == null) return

        val arguments = requireNotNull(arguments)

        // The cast throws if the arguments hold no User under INTENT_USER_ID.
        val user = arguments.getSerializable(INTENT_USER_ID) as User
        this.user = user

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // Age is the year difference minus one, so a difference of 30 shows 29. requireNotNull
        // throws when birth_year is null.
        requireView().findViewById<TextView>(R.id.tvAge).text =
            (currentYear - requireNotNull(user.birth_year) - 1).toString()
        // Starts as the city alone and only gains a distance suffix in the branch below.
        var nation = user.city

        // Distance is appended only when hide_distance is present and zero and the distance is
        // positive. Otherwise tvNation shows the city alone.
        if (user.hide_distance != null) {
            if (user.hide_distance == 0 && user.distance > 0) {

                val prefs =
                    if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
                requireNotNull(prefs)
                // usemetricsystem defaults to false, so without that preference the distance is
                // shown in miles.
                val useMetricSystem = prefs.getBoolean("usemetricsystem", false)
                if (useMetricSystem) {
                    //In Km
                    nation = user.city + " / " + user.distance.toString() + " km away"
                } else {
                    //In Miles
                    val miles = user.distance * 0.621371
                    // Converts the kilometre value to miles with two decimals, so 10 km becomes
                    // 6.21 mi. String.format uses the default locale, so the decimal separator may
                    // be a comma.
                    nation = user.city + " / " + String.format("%.2f", miles) + " mi away"
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvNation).text = nation

        val bodytext = String.format(getString(R.string.user_body_data), user.body_height, user.body_weight)

        val prefs =
            if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
        requireNotNull(prefs)
        // Auth and token are read separately: auth decides whether the viewer counts as signed in,
        // while token is needed for every request.
        val auth = prefs.getString("auth", null)

        // Kept in token so that the click handlers and the bottom sheet, which run later, use this
        // same value without reading preferences again.
        token = prefs.getString("token", null)

        // The profile request runs only when a token is stored. Without auth it still runs, with
        // an empty auth argument.
        token?.let { token ->
            user?.let { user ->
                if (auth == null) {
                    UserInteractor.getUserProfile(token, "", user.id.toString())
                } else {
                    UserInteractor.getUserProfile(token, auth, user.id.toString())
                }
            }
        }

        // Without auth, only the options icon is hidden here. The other action icons keep the
        // visibility the layout gives them, and their handlers route guests to
        // PreRegisterActivity.
        if (auth == null) {
            requireView().findViewById<ImageView>(R.id.ivLeft).visibility = View.GONE
        } else {
            try {
                val prefs = if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
                requireNotNull(prefs)
                // The fallback is -1 when no id is stored, so in that case every profile counts as
                // someone else's unless its own id is -1.
                val currentUserId = prefs.getInt("userId", -1)

                // On another member's profile all six action icons are shown. On the viewer's own
                // profile all six are hidden.
                if (currentUserId != user.id) {
                    requireView().findViewById<ImageView>(R.id.userFavorite).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.albumAccess).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.userChat).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.userPoke).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.ivLeft).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.ivVideoCall).visibility = View.VISIBLE
                    // The call request is sent before the video activity opens, and both ids are
                    // handed to the activity. requireNotNull throws if token is null.
                    requireView().findViewById<ImageView>(R.id.ivVideoCall).setOnClickListener {
                        VideoChatInteractor.userVideoCallStart(requireNotNull(token), auth, user.id.toString())
                        VideoChatViewActivity.start(requireNotNull(context), user.id, currentUserId)
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.userFavorite).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.albumAccess).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.userChat).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.userPoke).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.ivLeft).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.ivVideoCall).visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }

        // The listener is attached in both auth cases, even when ivLeft is hidden.
        requireView().findViewById<ImageView>(R.id.ivLeft).apply {
            setOnClickListener {
                showBottomSheet()
            }
        }

        // Body Details
        var body = ""
        // Each piece of the body line is skipped when null or "unset". For example, ethnicity set,
        // height 6'0 and weight 180 gives the ethnicity's name followed by ", 6'0, 180lbs".
        if (user.ethnicity != null && user.ethnicity != "unset")
            body += Attributes.getNameWithId(user.ethnicity)

        // Height and weight also need a non-empty value, and weight gets the lbs suffix.
        if (user.body_height != null && user.body_height != "unset" && user.body_height!!.isNotEmpty())
            body += ", " + user.body_height

        if (user.body_weight != null && user.body_weight != "unset" && user.body_weight!!.isNotEmpty())
            body += ", " + user.body_weight + "lbs"

        if (user.body_hair != null && user.body_hair != "unset")
            body += ", " + user.body_hair


        // relationship_status is mapped through Attributes.getNameWithId into tvStatus, while
        // tvRelationship below shows user.status as it is.
        if(user.relationship_status != null && user.relationship_status != "unset" ){
            requireView().findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvStatus).text = Attributes.getNameWithId(user.relationship_status)
        }else{
            requireView().findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.tvBody).text = body
        requireView().findViewById<TextView>(R.id.tvRelationship).text = user.status

        // Casts the host to DashboardActivity, which throws ClassCastException under any other
        // activity.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            (activity as DashboardActivity).onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.albumAccess).setOnClickListener {
            albumImagePressed()
        }
        requireView().findViewById<ImageView>(R.id.userPoke).setOnClickListener {
            userPokePressed()
        }
        requireView().findViewById<ImageView>(R.id.userFavorite).setOnClickListener {
            userFavoritePressed()
        }
        requireView().findViewById<ImageView>(R.id.userChat).setOnClickListener {
            // Passes the local user read from the arguments, captured here, not whatever the user
            // field holds when the icon is pressed.
            userChatPressed(user)
        }
    }

    /**
     * Asks for confirmation, then toggles sharing of the viewer's private album with this member.
     * Nothing happens without a token, and without auth the viewer is sent to PreRegisterActivity.
     * The dialog wording follows is_albumaccess at the time of the press, so true gives Unshare.
     * requireNotNull throws when the flag is null.
     */
    private fun albumImagePressed() {
        val prefs = if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
        requireNotNull(prefs)
        val authToken = prefs.getString("auth", null)

        token?.let {
            if (authToken != null) {
                val action: String
                val message: String
                if (requireNotNull(user?.is_albumaccess)) {
                    action = "Unshare"
                    message = "Are you sure you want to unshare your Private Album?"
                } else {
                    action = "Share"
                    message = "Are you sure you want to share your Private Album?"
                }
                val dialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).apply {
                    setTitleText("Album $action")
                    setContentText(message)
                    setConfirmText(action)
                    setConfirmClickListener { sweetAlertDialog ->
                        sweetAlertDialog.dismissWithAnimation()
                        // The icon is set to the state after the toggle, so true shows the
                        // no-access icon. This runs before the flag is flipped below, so this
                        // check still sees the old value.
                        if (requireNotNull(user?.is_albumaccess)) {
                            requireView().findViewById<ImageView>(R.id.albumAccess)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_no_album_access))
                        } else {
                            requireView().findViewById<ImageView>(R.id.albumAccess)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_has_album_access))
                        }
                        UserInteractor.userAlbumAccess(
                            it,
                            authToken,
                            user?.id.toString()
                        )

                        // Flipping the flag makes the next press offer the opposite action. The
                        // ErrorEvent handler resets it to false on a Please upload error.
                        user?.let {
                            it.is_albumaccess = !requireNotNull(user?.is_albumaccess)
                        }
                    }
                    setCancelButton("Cancel") { _ -> dismissWithAnimation() }
                }
                dialog.show()
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(resources.getColor(R.color.iosBlue))
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setBackgroundColor(resources.getColor(R.color.gray3))
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(resources.getColor(R.color.iosBlue))
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setBackgroundColor(resources.getColor(R.color.gray3))
            } else {
                showPreRegisterActivity()
            }
        }
    }

    /**
     * Confirms, then sends a poke, using the same token and auth guards as the album handler. The
     * icon switches to the white variant on confirm. No flag on user tracks the poke, so a later
     * press asks again.
     */
    private fun userPokePressed() {
        val prefs = if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
        requireNotNull(prefs)
        val authToken = prefs.getString("auth", null)

        token?.let { token ->
            if (authToken != null) {

                //show prompt of confirmation where if confirmed will make poke API call
                val dialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).apply {
                    setTitleText("Confirm DILF")
                    setContentText("Would you like to DILF this person? Dude, Daddy, Discreet, Don't Know... I would Like to F***")
                    setConfirmText("DILF")
                    setConfirmClickListener { sweetAlertDialog ->
                        sweetAlertDialog.dismissWithAnimation()
                        requireView().findViewById<ImageView>(R.id.userPoke)
                            .setImageDrawable(resources.getDrawable(R.drawable.ic_dilf_white))

                        // Sent after the icon has changed, so the icon does not wait for the
                        // result.
                        UserInteractor.userPoke(token, authToken, user?.id.toString())
                    }
                    setCancelButton("Cancel") { _ -> dismissWithAnimation() }
                }
                dialog.show()
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(resources.getColor(R.color.iosBlue))
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setBackgroundColor(resources.getColor(R.color.gray3))
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(resources.getColor(R.color.iosBlue))
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setBackgroundColor(resources.getColor(R.color.gray3))
            } else {
                showPreRegisterActivity()
            }
        }
    }

    /**
     * Toggles the favorite at once, with no confirmation. If is_faved is true it sends remove and
     * shows the black icon; if false it sends add and shows the blue icon. The flag is then
     * flipped for the next press. requireNotNull throws when is_faved is null.
     */
    private fun userFavoritePressed() {
        val prefs = if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
        requireNotNull(prefs)
        val authToken = prefs.getString("auth", null)

        token?.let { token ->
            if (authToken != null) {
                if (requireNotNull(user?.is_faved)) {
                    UserInteractor.userFavorites(token, authToken, user?.id.toString(), "remove")

                    requireView().findViewById<ImageView>(R.id.userFavorite)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_fav_black))
                } else {
                    UserInteractor.userFavorites(token, authToken, user?.id.toString(), "add")
                    requireView().findViewById<ImageView>(R.id.userFavorite)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_fav_blue))
                }

                user?.let {
                    it.is_faved = !requireNotNull(it.is_faved)
                }
            } else {
                showPreRegisterActivity()
            }
        }
    }

    /**
     * Only auth is checked here, not token. A guest reaches PreRegisterActivity, and a signed-in
     * viewer opens ChatActivity with the given user.
     */
    private fun userChatPressed(userNotNil: User) {
        val prefs = if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
        requireNotNull(prefs)
        val authToken = prefs.getString("auth", null)

        if (authToken != null) {
            ChatActivity.start(activity as Activity, userNotNil)
        } else {
            showPreRegisterActivity()
        }
    }

    /**
     * Casts activity to Activity, so this needs an attached host.
     */
    private fun showPreRegisterActivity() {
        PreRegisterActivity.start(activity as Activity)
    }

    /**
     * Every handler below first calls hideProgress, so the progress indicator ends whatever event
     * arrives.
     */
    override fun listenBus() {

        RxBus.listen(BaseUserAction::class.java).subscribe { hideProgress() }

        RxBus.listen(BaseUserAction::class.java).subscribe { hideProgress() }

        RxBus.listen(UserEvent::class.java).subscribe { userEvent ->
            hideProgress()

            try {
                // Skips the event when no activity is attached or the view has no userFavorite. If
                // requireView throws because there is no view, the handler ends in the catch
                // below.
                if (baseActivity == null || requireView().findViewById<ImageView>(R.id.userFavorite) == null) return@subscribe
                // The event's user replaces the copy from the arguments, so later presses use its
                // flags.
                user = userEvent.user

                val prefs =
                    if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
                requireNotNull(prefs)
                val authToken = prefs.getString("auth", null)

                // Fills the tag and text sections before the header badges and icons are updated.
                setUserDetailUI(requireNotNull(user))

                val photosList = mutableListOf<Photo>()
                // The profile picture becomes a Photo with placeholder fields and is placed first,
                // ahead of the gallery photos. requireNotNull throws when photos is null.
                val mainPhoto = Photo(
                    0,
                    "",
                    "",
                    0,
                    "",
                    user?.pic.toString(),
                    0,
                    "",
                    "",
                    "",
                    "",
                    "",
                    0
                )
                photosList.add(mainPhoto)
                photosList.addAll(requireNotNull(user?.photos))

                // equals on a nullable String gives false for null, so a missing status hides the
                // online badge.
                if (user?.online_status.equals("online")) {
                    requireView().findViewById<TextView>(R.id.online).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.online).visibility = View.GONE
                }

                // is_new and is_faved must be non-null. A null throws, and the catch then skips
                // the rest of this update.
                if (requireNotNull(user?.is_new)) {
                    requireView().findViewById<CardView>(R.id.newUser).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<CardView>(R.id.newUser).visibility = View.GONE
                }

                if (requireNotNull(user?.is_faved)) {
                    requireView().findViewById<ImageView>(R.id.userFavorite)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_fav_blue))
                } else requireView().findViewById<ImageView>(R.id.userFavorite)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_fav_black))

                // A null is_albumaccess shows the no-access icon, the same as false.
                if (user?.is_albumaccess != null) {
                    if (requireNotNull(user?.is_albumaccess)) {
                        requireView().findViewById<ImageView>(R.id.albumAccess)
                            .setImageDrawable(resources.getDrawable(R.drawable.ic_has_album_access))
                    } else {
                        requireView().findViewById<ImageView>(R.id.albumAccess)
                            .setImageDrawable(resources.getDrawable(R.drawable.ic_no_album_access))
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.albumAccess)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_no_album_access))
                }

                // The partner row appears with the partner's username only when a partner is
                // present.
                if (user?.partner != null) {
                    requireView().findViewById<RelativeLayout>(R.id.llPartner).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPartner)?.text =
                        user?.partner?.username
                    requireView().findViewById<RelativeLayout>(R.id.llPartner).setOnClickListener {

                    }
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.llPartner).visibility =
                        View.GONE
                }

            } catch (e: Exception) {
            }

        }

        // Error events hide progress and then, when the view is present, adjust the album state
        // and show the message.
        RxBus.listen(ErrorEvent::class.java).subscribe { errorEvent ->
            hideProgress()

            try {
                if (baseActivity == null || requireView().findViewById<ImageView>(R.id.albumAccess) == null) return@subscribe
                // An error containing Please upload resets the album state: the icon returns to no
                // access and is_albumaccess becomes false, so the next press offers Share.
                if (errorEvent.errorMessage.contains("Please upload")) {
                    if (requireView().findViewById<ImageView>(R.id.albumAccess) != null) {
                        requireView().findViewById<ImageView>(R.id.albumAccess)
                            .setImageDrawable(resources.getDrawable(R.drawable.ic_no_album_access))
                        user?.is_albumaccess = false
                    }
                }

                // Every error message is shown as a snackbar, including the Please upload case.
                baseActivity?.showSnackBar(errorEvent.errorMessage)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shows the Options sheet, whose item indices drive the when below: 0 reports, 1 blocks or
     * unblocks, and 2 cancels. The second label follows is_blocked, and blocked!! throws when that
     * flag is null.
     */
    private fun showBottomSheet() {

        val blocked = user?.is_blocked

        val items = arrayOf<CharSequence>(
            "Report User", if (blocked!!) "Remove Block" else "Block User", "Cancel"
        )

        val builder = BottomSheet.Builder(requireNotNull(context))
        // Sheet styling: dimmed window, black background, grey title, white item text, full width
        // with dividers.
        builder.setWindowDimming(80).setTitleMultiline(true).setBackgroundColor(Color.parseColor("#000000"))
            .setTitleTextColor(Color.parseColor("#8e8e8e")).setItemTextColor(Color.parseColor("#ffffff"))
            .setCellHeight(200).setFullWidth(true).setDividers(true)
            .setItems(items, DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    0 -> {
                        val prefs =
                            if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
                        requireNotNull(prefs)
                        val authToken = prefs.getString("auth", null)

                        // Throws when no token was stored, before auth is checked. Item 1 below
                        // does the same.
                        requireNotNull(token)
                        if (authToken != null) {
                            reportUser(
                                requireNotNull(token),
                                authToken,
                                user?.id.toString()
                            )
                        } else {
                            showPreRegisterActivity()
                        }
                    }

                    1 -> {
                        val prefs =
                            if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
                        requireNotNull(prefs)
                        val authToken = prefs.getString("auth", null)

                        requireNotNull(token)
                        if (authToken != null) {
                            // The flag is flipped before the request, so a blocked user is marked
                            // unblocked and remove is sent. Only adding a block shows the User
                            // Blocked snackbar.
                            if (requireNotNull(user?.is_blocked)) {
                                user?.let {
                                    it.is_blocked = false
                                }
                                UserInteractor.blockUser(
                                    requireNotNull(token),
                                    authToken,
                                    user?.id.toString(),
                                    "remove"
                                )
                            } else {
                                user?.let {
                                    it.is_blocked = true
                                }
                                UserInteractor.blockUser(
                                    requireNotNull(token),
                                    authToken,
                                    user?.id.toString(),
                                    "add"
                                )

                                baseActivity?.showSnackBar("User Blocked")
                            }
                        } else {
                            PreRegisterActivity.start(requireActivity() as Activity)
                        }
                    }

                    // Cancel just dismisses the sheet.
                    2 -> {
                        dialog.dismiss()
                    }
                }
            })
        builder.setOnShowListener { dialog -> }
        builder.setOnDismissListener { dialog -> }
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
     * Fills the detail sections from a full profile. Each tag section is shown, with its entries
     * added through Utils.getTag, only when its list is non-null and non-empty; otherwise it is
     * hidden. Text sections also skip empty values, and the work and about-me rows also skip the
     * "unset" marker. The looking-for, work and about-me rows go through Attributes.getNameWithId,
     * while the social and other rows show the raw value. The relationship and next-event rows are
     * always hidden.
     */
    private fun setUserDetailUI(user: User) {
        // Returns when the layout has no lliam, so none of the sections below are touched.
        if (requireView().findViewById<LinearLayout>(R.id.lliam) == null)
            return

        //What Im Using
        if (user.iam != null && user.iam!!.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.lliam).visibility = View.VISIBLE
            for (item in user.iam!!) {

                requireView().findViewById<TagView>(R.id.iamtags).addTag(Utils.getTag(item))
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.lliam).visibility = View.GONE
        }

        //Fetishes I Like
        if (user.fetish != null && user.fetish!!.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.llfetishtags).visibility = View.VISIBLE
            for (item in user.fetish!!) {

                requireView().findViewById<TagView>(R.id.fetishTags).addTag(Utils.getTag(item))
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llfetishtags).visibility = View.GONE
        }


        if (user.iaminto != null && user.iaminto!!.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.lliaminto).visibility = View.VISIBLE
            for (item in user.iaminto!!) {

                requireView().findViewById<TagView>(R.id.intoTags).addTag(Utils.getTag(item))
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.lliaminto).visibility = View.GONE
        }


        //Open To
        if (user.iamopento != null && user.iamopento!!.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.llopento).visibility = View.VISIBLE
            for (item in user.iamopento!!) {

                requireView().findViewById<TagView>(R.id.openToTags).addTag(Utils.getTag(item))
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llopento).visibility = View.GONE
        }


        //Sex Preferences
        if (user.sex_preferences != null && user.sex_preferences!!.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.llsextags).visibility = View.VISIBLE
            for (item in user.sex_preferences!!) {

                requireView().findViewById<TagView>(R.id.sexPreferencesTags).addTag(Utils.getTag(item))
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llsextags).visibility = View.GONE
        }


        //Safety Practices
        if (user.safety_practices != null && user.safety_practices!!.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.llsafety).visibility = View.VISIBLE
            for (item in user.safety_practices!!) {

                requireView().findViewById<TagView>(R.id.safetyTags).addTag(Utils.getTag(item))
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llsafety).visibility = View.GONE
        }


        //Whati am looking for
        if (user.what_i_am_looking_for != null && user.what_i_am_looking_for!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llwhatlooking).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvWhatLookingfor).text =
                Attributes.getNameWithId(user.what_i_am_looking_for)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llwhatlooking).visibility = View.GONE
        }

        //Whati Do for work
        if (user.whatido != null && user.whatido!!.isNotEmpty() && user.whatido != "unset") {
            requireView().findViewById<LinearLayout>(R.id.llWhatIdo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvWhatIDo).text =
                Attributes.getNameWithId(user.whatido)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llWhatIdo).visibility = View.GONE
        }

        //About me
        if (user.aboutme != null && user.aboutme!!.isNotEmpty() && user.aboutme != "unset") {
            requireView().findViewById<LinearLayout>(R.id.llaboutme).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvAboutMe).text =
                Attributes.getNameWithId(user.aboutme)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llaboutme).visibility = View.GONE
        }

        //Relationship
        requireView().findViewById<LinearLayout>(R.id.llRelationship).visibility = View.GONE


        //Facebook
        if (user.facebook != null && user.facebook!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llFacebook).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvFacebook).text = user.facebook
        } else {
            requireView().findViewById<LinearLayout>(R.id.llFacebook).visibility = View.GONE
        }

        //Twitter
        if (user.twitter != null && user.twitter!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llTwitter).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTwitter).text = user.twitter
        } else {
            requireView().findViewById<LinearLayout>(R.id.llTwitter).visibility = View.GONE
        }

        //Instagram
        if (user.instagram != null && user.instagram!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llInstagram).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvInstagram).text = user.instagram
        } else {
            requireView().findViewById<LinearLayout>(R.id.llInstagram).visibility = View.GONE
        }

        //Snapchat
        if (user.snapchat != null && user.snapchat!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llsnapchat).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSnapchat).text = user.snapchat
        } else {
            requireView().findViewById<LinearLayout>(R.id.llsnapchat).visibility = View.GONE
        }

        //Homepage
        if (user.homepage != null && user.homepage!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llHomepage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvHomepage).text = user.homepage
        } else {
            requireView().findViewById<LinearLayout>(R.id.llHomepage).visibility = View.GONE
        }

        //PSN
        if (user.psn != null && user.psn!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llPsn).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvPsn).text = user.psn
        } else {
            requireView().findViewById<LinearLayout>(R.id.llPsn).visibility = View.GONE
        }

        //xbox live
        if (user.xbox_live != null && user.xbox_live!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llXbox).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvXbox).text = user.xbox_live
        } else {
            requireView().findViewById<LinearLayout>(R.id.llXbox).visibility = View.GONE
        }

        // Hot Cigars For Men
        if (user.hotcigarmen != null && user.hotcigarmen!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llHotcigarmen).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvHotcigarmen).text = user.hotcigarmen
        } else {
            requireView().findViewById<LinearLayout>(R.id.llHotcigarmen).visibility = View.GONE
        }

        //FullFetish
        if (user.fullfetish != null && user.fullfetish!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llFullFetish).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvFullFetish).text = user.fullfetish
        } else {
            requireView().findViewById<LinearLayout>(R.id.llFullFetish).visibility = View.GONE
        }

        //DaddyIssues
        if (user.daddyissues != null && user.daddyissues!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llDaddyIssues).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvDaddyIssues).text = user.daddyissues
        } else {
            requireView().findViewById<LinearLayout>(R.id.llDaddyIssues).visibility = View.GONE
        }


        //Event date
        requireView().findViewById<LinearLayout>(R.id.llNextEvent).visibility = View.GONE
    }

    /**
     * Opens a themed dialog with a text field and a Report button. Pressing Report sends the
     * report for the given id, using the token and auth passed in from the bottom sheet.
     */
    private fun reportUser(token: String, authToken: String, id: String) {

        val builder =
            AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))

        builder.setTitle("Report User")

        val alertDialogLayout = layoutInflater.inflate(R.layout.alert_dialog_with_edittext, null).apply {
            findViewById<EditText>(R.id.editText)
        }

        builder.setView(alertDialogLayout)


        // add the buttons
        builder.setPositiveButton("Report") { dialog, which ->
            //Api call to report user
            UserInteractor.reportUser(token, authToken, id, "")
        }
        builder.show()
    }

    companion object {
        /**
         * The same key writes the user in the factories and reads it back in onFragmentStarted.
         */
        private const val INTENT_USER_ID = "user_id"

        /**
         * Stores the user as a Serializable argument, so it is kept with the fragment's arguments
         * when the fragment is recreated.
         */
        fun newInstance(user: User) = UserDetailFragment()
            .apply {
                val bundle = Bundle().apply {
                    putSerializable(INTENT_USER_ID, user)
                }
                arguments = bundle
            }

        fun newInstanceWithSender(user: User, senderId: User) = UserDetailFragment()
            .apply {
                val bundle = Bundle().apply {
                    putSerializable(INTENT_USER_ID, user)
                }
                arguments = bundle
            }
    }
}
