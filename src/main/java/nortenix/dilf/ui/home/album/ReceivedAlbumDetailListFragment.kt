/*
 * Shows the assets of a received album in a three-column grid. It takes the album from the
 * fragment arguments and the auth and token values from shared preferences. If both credentials
 * are present, it builds the grid and adapter and asks AlbumInteractor for the album's assets;
 * otherwise it opens the login dialog. Results come back through RxBus: asset events fill the
 * adapter, album events replace the album and user, and error events show a snackbar.
 */
package nortenix.dilf.ui.home.album

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.AlbumInteractor
import nortenix.dilf.domain.event.AlbumEvent
import nortenix.dilf.domain.event.AssetsEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.model.Album
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.AlbumClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.util.prefs
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.showSnackBar

/**
 * Album clicks are received through AlbumClickListener, but onAlbumClicked does nothing.
 */
class ReceivedAlbumDetailListFragment : BaseFragment(), AlbumClickListener {

    private val localClassName = "ReceivedAlbumDetailListFragment"
    private var adapter: ReceivedFullAlbumDetailAdapter? = null

    /**
     * Set from the arguments on start, then replaced by any AlbumEvent; user always follows
     * album.user.
     */
    var album: Album? = null
    var user: User? = null

    override fun onAlbumClicked(album: Album) {
    }

    override fun onFragmentStarted() {

        // Stops early if the layout has no album grid or there is no base activity.
        requireView().findViewById<RecyclerView>(R.id.rvAlbumDetail) ?: return
        baseActivity ?: return
        Log.v("TAG1", localClassName)
        // Requires an Album stored under INTENT_USER, as newInstance does; a missing argument or a
        // value of another type throws here.
        album = arguments!!.getSerializable(INTENT_USER) as Album

        var auth: String? = prefs(baseActivity as AppCompatActivity).getString("auth", null)
        token = prefs(baseActivity as AppCompatActivity).getString("token", null)
        user = album!!.user
        requireView().findViewById<TextView>(R.id.tvAlbumName).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.item_image).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvAlbumActualName).text = album!!.name
        requireView().findViewById<ImageView>(R.id.tvBack).setOnClickListener {
            (activity as DashboardActivity).onBackPressed()
        }

        // Both values must be non-null and non-empty, so a stored empty auth string leads to the
        // login dialog instead of a request.
        if (auth != null && auth.isNotEmpty() && token != null && token!!.isNotEmpty()) {
            token = prefs(baseActivity as AppCompatActivity).getString("token", null)
            val manager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvAlbumDetail).layoutManager = manager
            adapter = ReceivedFullAlbumDetailAdapter()
            adapter!!.setRemoveAction(false)
            requireView().findViewById<RecyclerView>(R.id.rvAlbumDetail).adapter = adapter

            // The request returns nothing here; its assets arrive later as an AssetsEvent handled
            // in listenBus.
            AlbumInteractor.listAlbumAssets(token!!, auth, album!!.id.toString())
        } else {
            LoginFragment.newInstance().show(activity?.supportFragmentManager!!, LoginFragment::class.simpleName)
        }
    }

    override fun listenBus() {
        subscriptions.add(RxBus.listen(AssetsEvent::class.java).subscribe { assetsEvent ->
            hideProgress2()
            try {
                // Assets that arrive before the adapter exists, or after the login branch ran, are
                // dropped.
                if (adapter == null) {
                    return@subscribe
                }
                adapter!!.setAssets(assetsEvent.assets)
             } catch (e: Exception) {
            }
        })

        subscriptions.add(RxBus.listen(AlbumEvent::class.java).subscribe { albumEvent ->
            hideProgress2()
            album = albumEvent.album
            user = album!!.user
        })

        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe { errorEvent ->
            hideProgress2()
            // No snackbar is shown once the base activity is gone.
            showSnackBar(baseActivity ?: return@subscribe, errorEvent.errorMessage)
        })
    }

    override fun getLayoutId() = R.layout.activity_received_album_detail

    companion object {
        /**
         * This key holds the Album, and onFragmentStarted reads it back with the same key.
         */
        private const val INTENT_USER = "user"

        fun newInstance(album: Album): ReceivedAlbumDetailListFragment {
            val args = Bundle()
            args.putSerializable(INTENT_USER, album)
            val fragment = ReceivedAlbumDetailListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
