/*
 * Shows two event lists fetched for the stored token. onFragmentStarted fires a featured request
 * and a normal EventInteractor request, and their results arrive later as EventsEvent messages on
 * RxBus, subscribed in listenBus. Each response goes to the vertical list or the horizontal
 * featured strip according to the type of its first event, and gets its own
 * EventsHorizontalAdapter that reports clicks back to this fragment. Failures arrive as ErrorEvent
 * and show a snackbar. Both subscriptions are kept in the base class's subscriptions collection.
 */
package nortenix.dilf.ui.home.event

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.EventInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.EventsEvent
import nortenix.dilf.domain.model.Event
import nortenix.dilf.listener.EventClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import rx.functions.Action1

class EventsFragment : BaseFragment(), EventClickListener {

    companion object {

        fun newInstance(): EventsFragment {
            return EventsFragment()
        }
    }

    override fun listenBus() {
        subscriptions.add(RxBus.listen(EventsEvent::class.java).subscribe(object : Action1<EventsEvent> {
            override fun call(eventsEvent: EventsEvent) {
                // This runs on every response, so the spinner hides as soon as the first of the
                // two requests answers.
                hideProgress2()
                // A response is dropped unless the view and both RecyclerViews exist, and an empty
                // list is ignored too; a null events list throws at the !!.
                if (view?.findViewById<RecyclerView?>(R.id.recyclerViewFeatured) != null) {
                    if (view!!.findViewById<RecyclerView?>(R.id.recyclerViewList) != null) {
                        if (!eventsEvent.events!!.isEmpty()) {
                            // Example: a response whose first event has type "normal" fills
                            // recyclerViewList vertically, while "featured" or any other type
                            // fills recyclerViewFeatured horizontally.
                            if (eventsEvent.events[0].type == "normal") {
                                val listLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                                view!!.findViewById<RecyclerView>(R.id.recyclerViewList)!!.layoutManager = listLayoutManager
                                val listAdapter = EventsHorizontalAdapter(eventsEvent.events, context, false)
                                view!!.findViewById<RecyclerView>(R.id.recyclerViewList)!!.adapter = listAdapter
                                listAdapter.setOnItemSelected(this@EventsFragment)
                            } else {
                                val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                                view!!.findViewById<RecyclerView>(R.id.recyclerViewFeatured)!!.layoutManager = layoutManager
                                val adapter = EventsHorizontalAdapter(eventsEvent.events, context, true)
                                view!!.findViewById<RecyclerView>(R.id.recyclerViewFeatured)!!.adapter = adapter
                                adapter.setOnItemSelected(this@EventsFragment)
                            }
                        }
                    }
                }
            }
        }))


        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe(object : Action1<ErrorEvent> {
            override fun call(errorEvent: ErrorEvent) {
                hideProgress2()
                if (baseActivity == null) {
                    return
                }
                if (baseActivity != null) {
                    (baseActivity as AppCompatActivity).showSnackBar(errorEvent.errorMessage)
                }
            }
        }))
    }

    override fun onFragmentStarted() {
        if (baseActivity == null) {
            return
        }
        // Token and auth both come from prefs(). With no token nothing is requested and no spinner
        // shows, and a missing auth becomes an empty string.
        val preferences: SharedPreferences? = if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
        token = preferences!!.getString("token", null)
        val authPreferences: SharedPreferences? = if (baseActivity != null) (baseActivity as AppCompatActivity).prefs() else null
        auth = authPreferences!!.getString("auth", null) ?: ""
        if (token != null) {
            showProgress2()
            EventInteractor.eventListEndpoint(token!!, "featured", auth)
            EventInteractor.eventListEndpoint(token!!, "normal", auth)
        }
    }

    /**
     * Assumes the host is DashboardActivity; any other host activity throws ClassCastException at
     * the cast.
     */
    override fun onEventClicked(event: Event) {
        (activity as DashboardActivity).addFragment(EventDetailFragment.newInstance(event), "eventDetail")
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_notif
    }
}
