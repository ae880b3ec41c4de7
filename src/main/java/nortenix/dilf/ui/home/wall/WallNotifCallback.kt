/*
 * Handles each WallNotifEvent for a WallFragment. It hides the progress view, stores the next page
 * token and adds the page's walls to the fragment's list. On the first non-empty page it builds
 * the list, sets a one-column grid layout, attaches an endless scroll listener and connects the
 * adapter. Later pages are appended to the same list and shown through setNotif. The fragment's
 * view must exist when an event arrives.
 */
package nortenix.dilf.ui.home.wall

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nortenix.dilf.R
import nortenix.dilf.domain.event.WallNotifEvent
import nortenix.dilf.listener.EndlessRecycleScrollListener

import rx.functions.Action1

internal class WallNotifCallback (private val fragment: WallFragment) : Action1<WallNotifEvent> {



    override fun call(event: WallNotifEvent) {

        fragment.apply {
            hideProgress2()
            var rvUserList =
                view!!.findViewById<RecyclerView>(R.id.fragmentWall_rvUserList)
            // If the list view or the adapter is missing, the event is dropped, but the progress
            // view is already hidden.
            if (rvUserList != null && wallNotifAdapter != null) {
                // The token is stored even when the page has no walls, so a later load uses the
                // newest token.
                nextToken = event.walls.next_token
                if (event.walls.wall != null && event.walls.wall.size != 0) {
                    var oldData = walls

                    // A non-empty list means this is a later page; new items are added in place to
                    // the list object the adapter already holds.
                    if (oldData != null && oldData?.size!! > 0) {
                        oldData.addAll(event.walls.wall)
                    } else {
                        // Copied into a new ArrayList so later pages can be appended to it.
                        walls = ArrayList(event.walls.wall)
                        val gridLayoutManager =
                            GridLayoutManager(activity, 1, RecyclerView.VERTICAL, false)
                        view!!.findViewById<RecyclerView>(R.id.fragmentWall_rvUserList).layoutManager =
                            gridLayoutManager

                        // Loads the next page while a next token is left
                        view!!.findViewById<RecyclerView>(R.id.fragmentWall_rvUserList)
                            .addOnScrollListener(object :
                                EndlessRecycleScrollListener(gridLayoutManager, 10) {
                                override fun onLoadMore(
                                    page: Int,
                                    totalItemsCount: Int,
                                    view: RecyclerView
                                ) {
                                    // An empty token means there are no more pages; otherwise the
                                    // current tab is reloaded with refreshToken false to fetch the
                                    // next page.
                                    if (nextToken!!.length > 0) {
                                        selectedTab(selectedTab!!, refreshToken = false)
                                    }
                                }
                            })

                        wallNotifAdapter!!.setNotif(walls!!)
                        view!!.findViewById<RecyclerView>(R.id.fragmentWall_rvUserList).adapter =
                            wallNotifAdapter
                    }
                    // Runs for both first and later pages, redrawing every row after items are
                    // added.
                    wallNotifAdapter!!.setNotif(walls!!)
                }

            }
        }
    }

}
