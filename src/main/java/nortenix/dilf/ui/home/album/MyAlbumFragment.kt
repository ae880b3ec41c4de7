/*
 * Shows the user's albums in a one-column list and opens an album's detail screen when one is
 * tapped. On start it reads saved credentials, then either requests the user's albums or shows a
 * login dialog. Album lists and errors arrive as RxBus events subscribed in listenBus, and each
 * hides the progress indicator before showing a list or a snackbar.
 */
package nortenix.dilf.ui.home.album

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.AlbumInteractor
import nortenix.dilf.domain.event.AlbumsEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.model.Album
import nortenix.dilf.listener.AlbumClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.util.Log
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import rx.functions.Action1

class MyAlbumFragment : BaseFragment(), AlbumClickListener {

  private val localClassName = MyAlbumFragment::class.java.simpleName
  private lateinit var adapter: MyAlbumAdapter

  override fun onFragmentStarted() {
    Log.v("TAG", localClassName)
    if (baseActivity == null) {
      return
    }
    val auth = baseActivity?.prefs()!!.getString("auth", null)
    token = baseActivity?.prefs()!!.getString("token", null)
    // A missing token skips both the album request and the login dialog, so nothing loads.
    if (token != null) {
      // A null or empty auth value shows the login dialog instead of requesting albums.
      if (auth != null && auth.isNotEmpty()) {
        AlbumInteractor.getUserAlbum(token!!, auth)
      } else {
        val fragment = LoginFragment.newInstance()
        val manager = activity?.supportFragmentManager
        fragment.show(manager!!, LoginFragment::class.simpleName)
      }
    }
  }

  override fun listenBus() {
    subscriptions.add(RxBus.listen(AlbumsEvent::class.java).subscribe(object : Action1<AlbumsEvent> {
      override fun call(albumEvent: AlbumsEvent) {
        try {
          hideProgress()
          // A span count of 1 lays the grid out as a single vertical column.
          val manager = GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false)
          // Any failure in this handler is swallowed, so the list can stay empty without notice.
          val rvMyAlbums = view!!.findViewById<RecyclerView>(R.id.rvMyAlbums) ?: return
          rvMyAlbums.layoutManager = manager
          adapter = MyAlbumAdapter(albumEvent.albums)
          // this@MyAlbumFragment is the fragment, not the anonymous Action1.
          adapter.setOnAlbumSelected(this@MyAlbumFragment)
          rvMyAlbums.adapter = adapter
        } catch (ex: Exception) {
          // do nothing
        }
      }
    }))
    subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe(object : Action1<ErrorEvent> {
      override fun call(errorEvent: ErrorEvent) {
        hideProgress()
        baseActivity?.showSnackBar(errorEvent.errorMessage)
      }
    }))
  }

  override fun onAlbumClicked(album: Album) {
    (activity as DashboardActivity).addFragment(AlbumDetailFragment.newInstance(album), "album")
  }

  override fun getLayoutId(): Int {
    return R.layout.layout_my_album
  }

  companion object {

    fun newInstance(): MyAlbumFragment {
      return MyAlbumFragment()
    }
  }
}
