/*
 * Shows a swipeable card stack of users and turns each swipe into a like, unlike or superlike
 * request. onFragmentStarted reads auth and token from prefs and asks MatchInteractor for the
 * list. The list arrives over RxBus as a UsersEvent, which fills users and builds the stack. When
 * a card leaves, onCardDisappeared stores its index in position, and onCardSwiped picks the
 * request by direction, looking the user up as users[position]. Card buttons reach matchClick,
 * which runs a scripted swipe so taps take the same path as drags; MatchEvent replies may open the
 * subscription screen or a match dialog.
 */
package nortenix.dilf.ui.home.match

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.MatchInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.MatchEvent
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.MatchClickListener
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.ui.payment.SubscriptionActivity
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar

class MatchFragment : BaseFragment(), CardStackListener, UserClickListener,
    MatchClickListener {
    override fun getLayoutId() = R.layout.layout_match

    /**
     * Latest list from a UsersEvent; the same list is handed to the adapter, so a card's adapter
     * position indexes this list directly.
     */
    var users: List<User>? = null
    /**
     * Lazy so it is built on first use, once context exists. Passing this as listener routes every
     * card callback below here; the one manager is reused whenever the stack is rebuilt.
     */
    private val manager: CardStackLayoutManager by lazy {
        CardStackLayoutManager(context, this)
    }

    /**
     * Index of the card that most recently left the stack; it stays null until the first
     * onCardDisappeared, and the like methods unwrap it with !!.
     */
    var position: Int? = null

    override fun listenBus() {
        // Each event rebuilds the stack from scratch with a new adapter rather than updating the
        // old one.
        subscriptions.add(RxBus.listen(UsersEvent::class.java).subscribe {
            hideProgress2()
            // Other screens' user lists (matched users, albums, groups) come as UsersEvent too;
            // only the card stack on screen takes its own.
            if (!isVisible) return@subscribe
            users = it.users
            initializeCardStack(it.users as ArrayList<User>)
        })

        // Reply to a like, superlike or unlike request.
        subscriptions.add(RxBus.listen(MatchEvent::class.java).subscribe {
            hideProgress2()
            if (baseActivity == null || requireView().findViewById<ImageView>(R.id.ivMatchedUsers) == null) {
                // Fragment not attached to an Activity.
                return@subscribe
            }
            // Checked independently of status, so one reply can open both the subscription screen
            // and the match dialog.
            if (it.matchData.pro_alert) {
                SubscriptionActivity.start(context)
            }
            if (it.matchData.status == "match") {
                val dialog = ItIsaMatchFragment.newInstance(it.matchData.user)
                dialog.show(
                    activity?.supportFragmentManager!!,
                    ItIsaMatchFragment::class.simpleName
                )
            }
        })
        // Errors from any request end the spinner and appear as a snackbar on the host activity.
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            hideProgress2()
            baseActivity?.showSnackBar(it.errorMessage)
        })
    }

    companion object {
        fun newInstance(s: String): MatchFragment {
            return MatchFragment()
        }
    }

    /**
     * Runs on every start, so the user list is fetched again each time the fragment comes back.
     */
    override fun onFragmentStarted() {
        if (baseActivity == null || requireView().findViewById<ImageView>(R.id.ivMatchedUsers) == null) {
            // Fragment not attached to an Activity.
            return
        }
        // The elvis turns a missing auth into an empty string, so auth is non-null from here on;
        // only a missing or empty token leads to PreRegisterActivity.
        auth = baseActivity?.prefs()?.getString("auth", null) ?: ""
        token = baseActivity?.prefs()!!.getString("token", null)
        when {
            token != null && token!!.isNotEmpty() -> token?.let {
                if (auth != null) {
                    showProgress2()
                    MatchInteractor.matchedUsers(it, auth!!)
                } else
                    PreRegisterActivity.start(activity)
            }
            else -> PreRegisterActivity.start(activity)
        }
        // Opens the matched-users list on top of the dashboard under the tag "userDetail".
        requireView().findViewById<ImageView>(R.id.ivMatchedUsers).setOnClickListener {
            (activity as DashboardActivity).addFragment(
                MatchedUserFragment.newInstance(),
                "userDetail"
            )
        }

    }

    /**
     * A null or empty list, for example zero users returned, hides the stack and shows
     * noCardLayout instead.
     */
    private fun initializeCardStack(usersList: ArrayList<User>?) {
        val adapter = CardStackAdapter()
        adapter.setOnUserClick(this)
        adapter.setOnMatchClick(this)
        if (requireView().findViewById<CardStackView>(R.id.card_stack_view) != null && usersList != null && usersList.size > 0) {
            try {
                requireView().findViewById<LinearLayout>(R.id.noCardLayout).visibility =
                    View.GONE
                requireView().findViewById<CardStackView>(R.id.card_stack_view).visibility =
                    View.VISIBLE
                adapter.users = usersList
                manager.setStackFrom(StackFrom.None)
                // With 3 visible cards, each card below the top one is offset by 8 and scaled by
                // 0.95, so the third card is at 0.95 × 0.95 ≈ 0.90 of full size.
                manager.setVisibleCount(3)
                manager.setTranslationInterval(8.0f)
                manager.setScaleInterval(0.95f)
                // A drag released short of the 0.3 threshold springs back and fires onCardCanceled
                // instead of onCardSwiped; a card tilts at most 20 degrees.
                manager.setSwipeThreshold(0.3f)
                manager.setMaxDegree(20.0f)
                // FREEDOM accepts swipes in any direction, including Bottom, although onCardSwiped
                // acts only on three of them.
                manager.setDirections(Direction.FREEDOM)
                manager.setCanScrollHorizontal(true)
                manager.setCanScrollVertical(true)
                requireView().findViewById<CardStackView>(R.id.card_stack_view).layoutManager =
                    manager
                requireView().findViewById<CardStackView>(R.id.card_stack_view).adapter = adapter
                val itemAnimator =
                    requireView().findViewById<CardStackView>(R.id.card_stack_view).itemAnimator
                // Turning off change animations lets rebound cards redraw in place without a
                // cross-fade.
                if (itemAnimator is DefaultItemAnimator) {
                    itemAnimator.supportsChangeAnimations = false
                }
            } catch (E: Exception) {

            }
        } else if (requireView().findViewById<LinearLayout>(R.id.noCardLayout) != null && requireView().findViewById<CardStackView>(
                R.id.card_stack_view
            ) != null
        ) {
            // Only toggled when both views are found in the layout.
            requireView().findViewById<LinearLayout>(R.id.noCardLayout).visibility =
                View.VISIBLE
            requireView().findViewById<CardStackView>(R.id.card_stack_view).visibility =
                View.GONE
        }
    }

    /**
     * This is the only place position is set, and likeUser, unlikeUser and superlikeUser all read
     * the user at that index.
     */
    override fun onCardDisappeared(view: View?, position: Int) {
        println(" MatchFragment : onCardDisappeared : $position")
        this.position = position
    }

    override fun onCardDragging(direction: Direction?, ratio: Float) {
        println(" MatchFragment : onCardDragging : $direction")
    }

    /**
     * Right sends a like, Left an unlike and Top a superlike; Bottom or null sends nothing, but
     * the card still leaves the stack.
     */
    override fun onCardSwiped(direction: Direction?) {
        println(" MatchFragment : onCardSwiped : $direction")
        when {
            direction == Direction.Right -> {
                likeUser()
            }
            direction == Direction.Left -> {
                unlikeUser()
            }
            direction == Direction.Top -> {
                superlikeUser()
            }
        }
    }

    override fun onCardCanceled() {
        println(" MatchFragment : onCardCanceled : ")
    }

    override fun onCardAppeared(view: View?, position: Int) {
        println(" MatchFragment : onCardAppeared : $position")
    }

    override fun onCardRewound() {
        println(" MatchFragment : onCardRewound : ")
    }

    /**
     * Requires a non-empty token and a non-null auth; otherwise the swipe is only visual and no
     * request is sent.
     */
    fun likeUser() {
        if (token != null && token!!.isNotEmpty() && token != null && auth != null) {
            // The user id is sent as a string, and the reply returns as a MatchEvent.
            MatchInteractor.matchLike(token!!, auth!!, users?.get(position!!)?.id.toString())
        }

    }

    fun superlikeUser() {
        if (token != null && token!!.isNotEmpty() && token != null && auth != null) {
            MatchInteractor.matchSuperlike(token!!, auth!!, users?.get(position!!)?.id.toString())
        }

    }

    fun unlikeUser() {
        if (token != null && token!!.isNotEmpty() && token != null && auth != null) {
            MatchInteractor.matchUnlike(token!!, auth!!, users?.get(position!!)?.id.toString())
        }

    }

    /**
     * Tapping a card opens that user's detail screen.
     */
    override fun onUserClicked(user: User) {
        UserDetailActivity.start(activity, user)
    }

    private fun checkLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context!!,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * type 0 swipes Right (like), 1 swipes Top (superlike), 2 swipes Left (unlike), and any other
     * value does nothing. swipe() animates the top card off over 120 ms, then the normal callbacks
     * send the request. The setting stays on the manager until the next call replaces it.
     */
    override fun matchClick(type: Int) {
        if (type == 0) {
            val setting: SwipeAnimationSetting = SwipeAnimationSetting.Builder()
                .setDirection(Direction.Right)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(120)
                .build()
            manager.setSwipeAnimationSetting(setting)
            requireView().findViewById<CardStackView>(R.id.card_stack_view).swipe()
        } else if (type == 1) {
            val setting: SwipeAnimationSetting = SwipeAnimationSetting.Builder()
                .setDirection(Direction.Top)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(120)
                .build()
            manager.setSwipeAnimationSetting(setting)
            requireView().findViewById<CardStackView>(R.id.card_stack_view).swipe()

        } else if (type == 2) {
            val setting: SwipeAnimationSetting = SwipeAnimationSetting.Builder()
                .setDirection(Direction.Left)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(120)
                .build()
            manager.setSwipeAnimationSetting(setting)
            requireView().findViewById<CardStackView>(R.id.card_stack_view).swipe()
        }
    }
}
