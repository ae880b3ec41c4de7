/*
 * Shows the owner of a received album: a header with their username and picture, plus a
 * three-column grid of that owner's active albums loaded from the server. onFragmentStarted reads
 * the album from the arguments and checks the stored credentials. It then either calls
 * getReceivedAlbumUser or shows the login dialog. The network result reaches setAdapter on the
 * main thread. Bus events can replace the album and user, and error events show a snackbar.
 */
package nortenix.dilf.ui.home.album

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_received_album_detail.*
import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.domain.event.AlbumEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.model.Album
import nortenix.dilf.domain.model.User
import nortenix.dilf.domain.model.UserCredentials
import nortenix.dilf.listener.AlbumClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.util.Encr
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import nortenix.dilf.util.RxBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Registers itself with the grid adapter as AlbumClickListener, so taps on grid cells come back to
 * onAlbumClicked.
 */
class ReceivedAlbumDetailFragment : BaseFragment(), AlbumClickListener {

    override fun getLayoutId(): Int = R.layout.activity_received_album_detail

    private val localClassName = "ReceivedAlbumDetailFragment"
    /**
     * Set from the arguments in onFragmentStarted and replaced whenever an AlbumEvent arrives;
     * user is always copied from this album's user.
     */
    var album: Album? = null
    var user: User? = null

    private lateinit var adapter: MyAlbumAdapter

    companion object {
        private const val INTENT_USER = "user"

        /**
         * Stores the album under the "user" key, and onFragmentStarted reads that key back and
         * casts it to Album, so the arguments must come from this factory.
         */
        fun newInstance(album: Album): ReceivedAlbumDetailFragment {
            return ReceivedAlbumDetailFragment().also {
                val bundle = Bundle()
                bundle.putSerializable(INTENT_USER, album)
                it.arguments = bundle
            }
        }
    }

    override fun onFragmentStarted() {
        Log.v("TAG1", localClassName)
        // Returns before anything is read if the view or activity is not available, leaving album
        // and user unset.
        rvAlbumDetail ?: return
        baseActivity ?: return

        // This local shadows any auth property, so getReceivedAlbumUser reads credentials again
        // itself.
        val auth: String?
        arguments!!.let {
            album = it.getSerializable(INTENT_USER) as Album
            auth = (baseActivity as AppCompatActivity).prefs()!!.getString("auth", null)
            token = (baseActivity as AppCompatActivity).prefs()!!.getString("token", null)
            user = album!!.user
        }

        tvAlbumName.text = album!!.user.username
        tvBack.setOnClickListener {
            (activity as DashboardActivity).onBackPressed()
        }
        // The request runs only when both stored values are non-null and non-empty; for example,
        // auth "" opens the LoginFragment dialog and nothing is fetched.
        if (auth != null && auth.isNotEmpty() && token != null && token!!.isNotEmpty()) {
            token = (baseActivity as AppCompatActivity).prefs()!!.getString("token", null)
            getReceivedAlbumUser()
        } else {
            val dialogFragment = LoginFragment.newInstance()
            dialogFragment.show(activity?.supportFragmentManager!!, LoginFragment::class.simpleName)
        }
        tvAlbumName.setOnClickListener {
            val intent = Intent(context, UserDetailActivity::class.java)
            intent.putExtra("intent_user_key", user as Serializable?)
            // Tapping either the name or the picture opens the owner's detail screen with request
            // code 67.
            this.startActivityForResult(intent, 67)
        }
        rlAlbumActualName.visibility = View.GONE
        item_image.setOnClickListener {
            val intent = Intent(context, UserDetailActivity::class.java)
            intent.putExtra("intent_user_key", user as Serializable?)
            this.startActivityForResult(intent, 67)
        }
        Glide.with(item_image).load(album!!.user.pic).into(item_image)
    }

    override fun listenBus() {
        subscriptions.add(RxBus.listen(AlbumEvent::class.java).subscribe {
            album = it.album
            user = album!!.user
        })
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            hideProgress()
            // With no activity attached, an error only hides the progress indicator.
            when (baseActivity) {
                null -> {
                }
                else -> (baseActivity as AppCompatActivity).showSnackBar(it.errorMessage)
            }
        })
    }

    override fun onAlbumClicked(album: Album) {
        (activity as DashboardActivity).addFragment(ReceivedAlbumDetailListFragment.newInstance(album), "album")
    }

    /**
     * Builds the parameter map with an empty next_token, encrypts it with Encr.getParamsEncr, and
     * also passes token, auth, an empty string and the user id as separate arguments.
     */
    fun getReceivedAlbumUser() {
        auth = UserCredentials.getAuth(baseActivity as AppCompatActivity)!!
        token = UserCredentials.getToken(baseActivity as AppCompatActivity)!!
        if (auth != null) {
            val map = HashMap<String, String>()
            map["token"] = token!!
            map["auth"] = auth!!
            map["next_token"] = ""
            map["user_id"] = user!!.id.toString()
            DilfApi.dilfService.getReceivedAlbumUser(Encr.getParamsEncr(map), token!!, auth, "", user!!.id.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Log.v("myAlbum", it.data.my_albums.toString())
                        setAdapter(it.data.my_albums)
                        hideProgress2()
                    }, { error ->
                        hideProgress2()
                    })
        }
    }

    /**
     * Keeps only albums whose status equals "active", so five albums with two "inactive" give a
     * grid of three; each call builds a new layout manager and adapter that replace the previous
     * ones.
     */
    fun setAdapter(albums: List<Album>) {
        val activeAlbums = ArrayList<Album>()
        for (album in albums) {
            if (album.status == "active") {
                activeAlbums.add(album)
            }
        }
        val layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        rvAlbumDetail.layoutManager = layoutManager
        adapter = MyAlbumAdapter(activeAlbums)
        adapter.setOnAlbumSelected(this)
        rvAlbumDetail.adapter = adapter
    }
}
