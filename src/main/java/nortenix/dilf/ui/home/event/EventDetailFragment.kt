/*
 * Shows one event's details, lets the signed-in user join or leave it, and pages through the
 * event's attendees in a horizontal list. onFragmentStarted reads the event from the arguments and
 * the session token, auth and user from prefs, fills the views, wires the clicks and asks
 * EventInteractor for the first page of attendees. Answers arrive later on RxBus and are handled
 * by the subscriptions made in listenBus. The handlers and the click code share event.is_joined,
 * event.user_count, joinSent, users and nextToken. A join or leave updates the icon before the
 * backend answers; the bus handlers later settle the count and list or restore the flag.
 */
package nortenix.dilf.ui.home.event

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.function.Predicate

import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.EventInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.EventAction
import nortenix.dilf.domain.event.EventUsersEvent
import nortenix.dilf.domain.model.Event
import nortenix.dilf.domain.model.EventUser
import nortenix.dilf.domain.model.User
import nortenix.dilf.domain.response.EventsJointResponse
import nortenix.dilf.listener.EndlessRecycleScrollListener
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.util.prefs
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.showSnackBar
import nortenix.dilf.view.EventHeaderImageView

import rx.functions.Action1

/**
 * Acts as the attendee adapter's click listener, so tapping an attendee reaches onUserClicked.
 */
class EventDetailFragment : BaseFragment(), UserClickListener {
    private lateinit var adapter: EventUsersAdapter
    lateinit var event: Event
    lateinit var user: User
    var users: ArrayList<EventUser>? = null
    /**
     * Paging cursor: it starts empty for the first request, and later holds whatever next_token
     * the backend last returned. onLoadMore stops asking for pages once it is empty again.
     */
    internal var nextToken: String? = ""
    /** Whether a join or leave is waiting for the backend's answer. */
    private var joinSent = false

    override fun onFragmentStarted() {
        if (baseActivity != null) {
            // Stops setup when the inflated view has no event icon, before any field is filled.
            requireView().findViewById<ImageView>(R.id.ivEventIcon) ?: return
            event = arguments!!.getSerializable(INTENT_EVENT_OBJECT) as Event
            val pref = prefs(baseActivity as AppCompatActivity)
            token = pref.getString("token", null)
            auth = pref.getString("auth", null) ?: ""
            // A missing "user" entry throws here, so a stored user is required before this screen
            // opens.
            val userStr = pref.getString("user", null)!!
            user = Gson().fromJson<User>(userStr, User::class.java)
            showJoined()

            // Converts the stored 24-hour times to 12-hour text with AM/PM, so a start stored at
            // 18:30:00 is shown as 06:30 PM.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val startDate = sdf.parse(event.start_date)!!
            val endDate = sdf.parse(event.end_date)!!
            val newFormat = SimpleDateFormat("yyyy-MM-dd hh:mm a")
            val start = newFormat.format(startDate.time)
            val end = newFormat.format(endDate.time)

            requireView().findViewById<TextView>(R.id.tvEventLocation).text = event.sub_title
            requireView().findViewById<TextView>(R.id.tvEventDate).text = "$start - $end"


            requireView().findViewById<TextView>(R.id.tvVenueDetail).text =
                    "${event.venue_name}, ${event.address}, ${event.zip_code}, ${event.state.full_name}"
            requireView().findViewById<TextView>(R.id.addressDirection).setOnClickListener {
                openMapWithDirection(event.location_lat.toString(), event.location_lon.toString())

            }

            val rvsp: TextView = requireView().findViewById(R.id.rvsp)
            rvsp.text = "RSVPs (${event.user_count})"
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerViewEventUsers)

            recyclerView.layoutManager = layoutManager
            // A new list is made on every start, so attendees from an earlier start are not kept.
            users = ArrayList<EventUser>()
            adapter = EventUsersAdapter(users!!, activity, event)
            adapter.setOnItemSelected(this)
            recyclerView.adapter = adapter
            recyclerView.addOnScrollListener(object : EndlessRecycleScrollListener(layoutManager, 20) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    // Further pages are requested only while the backend has handed back a
                    // non-empty cursor and a token exists.
                    if (nextToken!!.isNotEmpty() && token != null)
                        EventInteractor.eventUsersEndpoint(token!!, event.id.toString(), auth, nextToken!!)
                }
            })
            if (token != null) {
                // The first page goes out with the empty cursor. The progress shown next is hidden
                // by whichever bus handler receives the answer.
                EventInteractor.eventUsersEndpoint(token!!, event.id.toString(), auth, nextToken!!)
                showProgress2()
            }

            Glide.with(this)
                    .load(event.header_image)
                    .into(requireView().findViewById<EventHeaderImageView>(R.id.ivEventImage))
            requireView().findViewById<TextView>(R.id.tvDetail).text = Html.fromHtml(event.content)
            requireView().findViewById<TextView>(R.id.tvTitle).text = event.title

            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                (activity as DashboardActivity).onBackPressed()
            }
            requireView().findViewById<ImageView>(R.id.ivEventIcon).setOnClickListener {
                registerEvent()
            }
            requireView().findViewById<TextView>(R.id.tvEventIcon).setOnClickListener {
                registerEvent()
            }
            requireView().findViewById<TextView>(R.id.tvBuyTicket).setOnClickListener {

                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(event.ticket_url))
                startActivity(viewIntent)
            }
        }
    }

    /**
     * Paints the join icon and label from event.is_joined: the joined drawable with accent text on
     * white, or the other drawable with white text on accent.
     */
    private fun showJoined() {
        if (event.is_joined) {
            requireView().findViewById<ImageView>(R.id.ivEventIcon).setImageDrawable(
                    requireActivity().resources.getDrawable(R.drawable.joined_event))
            val tv = requireView().findViewById<TextView>(R.id.tvEventIcon)
            tv.setTextColor(requireActivity().resources.getColor(R.color.colorAccent))
            tv.setBackgroundColor(requireActivity().resources.getColor(R.color.white))
        } else {
            requireView().findViewById<ImageView>(R.id.ivEventIcon).setImageDrawable(
                    requireActivity().resources.getDrawable(R.drawable.no_joined_event))
            val tv = requireView().findViewById<TextView>(R.id.tvEventIcon)
            tv.setTextColor(requireActivity().resources.getColor(R.color.white))
            tv.setBackgroundColor(requireActivity().resources.getColor(R.color.colorAccent))
        }
    }

    /**
     * Reads auth fresh from prefs rather than using the field. With no token nothing happens, and
     * with no auth the login dialog is shown instead.
     */
    fun registerEvent() {
        val pref = prefs(baseActivity as AppCompatActivity)
        val auth = pref.getString("auth", null)
        token?.let { token ->
            auth?.let { auth ->
                joinSent = true
                // The flag and icon change before the backend answers. The RSVP count and the
                // attendee list change only once EventsJointResponse arrives.
                if (event.is_joined) {
                    event.is_joined = false
                    requireView().findViewById<ImageView>(R.id.ivEventIcon).setImageDrawable(
                            requireActivity().resources.getDrawable(R.drawable.no_joined_event))
                    val tv = requireView().findViewById<TextView>(R.id.tvEventIcon)
                    tv.setTextColor(requireActivity().resources.getColor(R.color.white))
                    tv.setBackgroundColor(requireActivity().resources.getColor(R.color.colorAccent))
                    EventInteractor.leaveEvent(token, auth, event.id.toString())
                    showProgress2()
                } else {
                    event.is_joined = true
                    requireView().findViewById<ImageView>(R.id.ivEventIcon).setImageDrawable(
                            requireActivity().resources.getDrawable(R.drawable.joined_event))
                    val tv = requireView().findViewById<TextView>(R.id.tvEventIcon)
                    tv.setTextColor(requireActivity().resources.getColor(R.color.colorAccent))
                    tv.setBackgroundColor(requireActivity().resources.getColor(R.color.white))
                    EventInteractor.joinEvent(token, auth, event.id.toString())
                    showProgress2()
                }
            } ?: LoginFragment.newInstance().show(activity?.supportFragmentManager!!, LoginFragment::class.simpleName)
        }
    }


    override fun listenBus() {
        // This event only hides the progress indicator; the view lookup after it has no further
        // effect.
        subscriptions.add(RxBus.listen(EventAction::class.java).subscribe {
            hideProgress2()
            if (baseActivity != null) {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewEventUsers) ?: return@subscribe

            }
        })

        subscriptions.add(RxBus.listen(EventUsersEvent::class.java).subscribe {
            hideProgress2()
            if (baseActivity == null) {
                return@subscribe
            }
            // The cursor is stored even when the page is empty, so an empty last page with an
            // empty token ends paging.
            nextToken = it.data.next_token

            if (it.data.users.isNotEmpty()) {
                when {
                    // Later pages are appended to the list, while the first non-empty page
                    // replaces it.
                    users != null && users!!.size > 0 ->
                        users!!.addAll(it.data.users)
                    else -> {
                        users = ArrayList(it.data.users)
                    }
                }
                // distinct() compares entries with EventUser equality and keeps the first of each,
                // so rows already shown are not repeated in the adapter.
                adapter.setUsers(users!!.distinct())

            }

        })
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            hideProgress2()
            baseActivity?.let { base -> showSnackBar(base, it.errorMessage) }
            // A refused join or leave puts the flag and icon back as they were before the tap.
            if (joinSent && view != null) {
                joinSent = false
                event.is_joined = !event.is_joined
                showJoined()
            }
        })

        subscriptions.add(RxBus.listen(EventsJointResponse::class.java).subscribe {
            hideProgress2()
            // Any answer ends the pending state, so a later ErrorEvent no longer rolls the flag
            // back.
            joinSent = false
            if (baseActivity != null) {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewEventUsers) ?: return@subscribe

                // On success the optimistic flag tells which action finished: joined adds one to
                // the count and puts the user first, otherwise it subtracts one and removes them.
                // A false status changes nothing here.
                if (it.status) {
                    if (event.is_joined) {
                        event.user_count = event.user_count + 1
                        requireView().findViewById<TextView>(R.id.rvsp).text = "RSVPs (${event.user_count})"
                        addUser()

                    } else {
                        event.user_count = event.user_count - 1
                        requireView().findViewById<TextView>(R.id.rvsp).text = "RSVPs (${event.user_count})"
                        removeUser()
                    }
                }


            }

        })
    }

    private fun addUser() {
        // Builds a local entry for the current user. Its middle id is event.id * 10000 + user.id,
        // so event 7 and user 42 give 70042.
        val eventUser = EventUser("", event.id, (event.id * 10000) + user.id, "", user, user.id)
        // Inserted at index 0 so the current user appears first in the horizontal list.
        users?.add(0, eventUser)

        adapter.setUsers(users!!.distinct())
    }

    private fun removeUser() {
        // removeIf with a Predicate needs API 24. On older devices the list and adapter stay as
        // they were, even though the count was already lowered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Matches every entry whose user_id is the current user's, so duplicates are removed
            // as well.
            val isCurrentUser = Predicate<EventUser> { it.user_id == user.id }
            users?.removeIf(isCurrentUser)

            adapter.setUsers(users!!.distinct())
        }
    }

    private fun openMapWithDirection(destinationLatitude: String, destinationLongitude: String) {
        // Builds a turn-by-turn navigation URI to the event's coordinates, with mode=d.
        val gmmIntentUri = Uri.parse("google.navigation:q=$destinationLatitude,$destinationLongitude&mode=d")


        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Restricts the intent to the Google Maps app, so no other handler is offered.
        mapIntent.setPackage("com.google.android.apps.maps")

        startActivity(mapIntent)
    }

    override fun getLayoutId() = R.layout.layout_event_detail

    companion object {
        /**
         * Key for the serialized Event, not only an id. newInstance and onFragmentStarted must
         * both use this key.
         */
        private val INTENT_EVENT_OBJECT = "event_id"
        fun newInstance(event: Event): EventDetailFragment = EventDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable(INTENT_EVENT_OBJECT, event)
            }
        }
    }

    /**
     * Opens the detail screen for the attendee tapped in the list.
     */
    override fun onUserClicked(user: User) {
        UserDetailActivity.start(activity, user)
    }
}
