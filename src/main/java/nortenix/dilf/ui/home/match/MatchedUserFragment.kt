/*
 * Shows matched users in a three-column grid and opens a user's detail screen when one is tapped.
 * When the fragment starts, it reads the saved auth and token and wires up the grid and adapter.
 * It then either requests matches through MatchInteractor or, if there is no token, shows the
 * login dialog. The result arrives later as a UsersEvent on RxBus, and listenBus hands it to the
 * adapter, so the adapter must be created before that event comes in.
 */
package nortenix.dilf.ui.home.match

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.RelativeLayout
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.MatchInteractor
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.EndlessRecycleScrollListener
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.ui.home.wall.WallUserAdapter
import nortenix.dilf.util.prefs
import nortenix.dilf.util.RxBus

class MatchedUserFragment: BaseFragment(), UserClickListener {
    private lateinit var adapter: WallUserAdapter

    companion object {
        fun newInstance(): MatchedUserFragment {
            return MatchedUserFragment()
        }
    }

    var user: User? = null
    var users: List<User>? = null

    override fun getLayoutId() = R.layout.fragment_matched_user

    override fun onFragmentStarted() {
        // Setup runs only when the layout contains the grid and a base activity is attached;
        // otherwise the fragment stays empty and no request is made.
        if (view!!.findViewById<RecyclerView>(R.id.rvMatchedDetail) != null && baseActivity != null) {
            // A missing auth value becomes an empty string, so auth is never null after this line.
            auth = baseActivity?.prefs()?.getString("auth", null) ?: ""

            token = baseActivity?.prefs()!!.getString("token", null)

            val layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)

            val rView = view!!.findViewById<RecyclerView>(R.id.rvMatchedDetail)
            rView.layoutManager = layoutManager

            view!!.findViewById<RecyclerView>(R.id.rvMatchedDetail).addOnScrollListener(object :
                EndlessRecycleScrollListener(layoutManager, 10) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    if (nextToken!!.isNotEmpty()) {
                    }
                }
            })

            adapter = WallUserAdapter()
            adapter.setOnItemSelected(this)

            view!!.findViewById<RecyclerView>(R.id.rvMatchedDetail).adapter = adapter

            // A null or empty token means there is no session, so the login dialog is shown
            // instead of loading matches.
            if (token != null && token!!.isNotEmpty()) {
                token?.let {
                    if (auth != null) {
                        MatchInteractor.getMatchedUsers(it, auth)
                    } else {
                        val loginFragment = LoginFragment.newInstance()
                        loginFragment.show(activity?.supportFragmentManager!!, LoginFragment::class.simpleName)
                    }
                }
            } else {
                val loginFragment = LoginFragment.newInstance()
                loginFragment.show(activity?.supportFragmentManager!!, LoginFragment::class.simpleName)
            }

            // The cast requires the host activity to be DashboardActivity.
            view!!.findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener {
                (activity as DashboardActivity).onBackPressed()
            }
        }
    }

    override fun listenBus() {
        // Each UsersEvent calls hideProgress and overwrites the stored users list before passing
        // it to the adapter.
        subscriptions.add(RxBus.listen(UsersEvent::class.java).subscribe {
            hideProgress()
            if (adapter != null) {
                users = it.users
                adapter.setUsers(users!!)
            }
        })
    }

    override fun onUserClicked(user: User) {
        UserDetailActivity.start(activity, user)
    }

    internal var nextToken: String? = ""
}
