/*
 * Shows the albums the user has received in a three-column grid, using a fetch that is started
 * here and answered later over RxBus. On start it reads the stored auth and token values. If both
 * are present, it sets up the grid and asks AlbumInteractor for the received albums; otherwise it
 * opens the login dialog instead. A ReceivedAlbumsEvent fills a new adapter with the albums, and
 * an ErrorEvent shows the message in a snackbar; both first call hideProgress. Tapping an album
 * adds its detail fragment to the dashboard.
 */
package nortenix.dilf.ui.home.album

import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.layout_received_album.*
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.AlbumInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.ReceivedAlbumsEvent
import nortenix.dilf.domain.model.Album
import nortenix.dilf.listener.AlbumClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import nortenix.dilf.util.RxBus

class ReceivedAlbumFragment : BaseFragment(), AlbumClickListener {

    private val localClassName = "ReceivedAlbumFragment"
    private lateinit var adapter: ReceivedAlbumAdapter

    override fun getLayoutId(): Int = R.layout.layout_received_album

    override fun onFragmentStarted() {


        Log.v("TAG1", localClassName)

        // Returns before any preference reads when the activity or the synthetic list view is not
        // available, so nothing is requested or shown.
        if (baseActivity == null ||rvReceivedAlbums == null) {
            return
        }

        val auth = baseActivity?.prefs()!!.getString("auth", null)
        token = baseActivity?.prefs()!!.getString("token", null)
        // Both values must be non-null and non-empty; for example, a stored token with an empty
        // auth still leads to the login dialog.
        if (auth != null && auth.isNotEmpty() && token != null && token!!.isNotEmpty()) {
            token = baseActivity?.prefs()!!.getString("token", null)
            rvReceivedAlbums.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
            AlbumInteractor.getReceivedAlbum(token!!, auth)
        } else {
            LoginFragment.newInstance().show(activity?.supportFragmentManager!!, LoginFragment::class.simpleName)
        }
    }

     override fun listenBus() {
        // Each event builds a fresh adapter and replaces the old one rather than updating it; any
        // exception while binding is caught and ignored.
        subscriptions.add(RxBus.listen(ReceivedAlbumsEvent::class.java).subscribe {
            try {
                hideProgress()
                adapter = ReceivedAlbumAdapter()
                adapter.setOnAlbumClick(this)
                rvReceivedAlbums.adapter = adapter
                adapter.setAlbums(it.albums)
            } catch (e: Exception) { }
        })
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            try {
                hideProgress()
                // Errors only reach the user when the activity is still attached.
                baseActivity?.showSnackBar(it.errorMessage)
            } catch (e: Exception) { }
        })
    }

    override fun onAlbumClicked(album: Album) {
        (activity as DashboardActivity).addFragment(ReceivedAlbumDetailFragment.newInstance(album), "album")
    }

    companion object {
        fun newInstance() : ReceivedAlbumFragment {
            return ReceivedAlbumFragment()
        }
    }
}
