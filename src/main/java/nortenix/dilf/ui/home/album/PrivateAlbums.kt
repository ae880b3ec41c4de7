/*
 * Shows the signed-in user's albums in a three-column grid and lets the user create new ones. On
 * start it reads the auth and token values from prefs. If either is missing it opens the login
 * dialog. Otherwise it shows cached "UserAlbum" data, or a progress indicator, and asks
 * AlbumInteractor for a fresh list. Results come back on RxBus: AlbumsEvent rebuilds the grid,
 * ErrorEvent shows a snackbar, and a numeric FragRefresh reloads the list. Creating an album posts
 * through DilfApi and then reloads the list the same way.
 */
package nortenix.dilf.ui.home.album

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.reflect.TypeToken

import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.AlbumInteractor
import nortenix.dilf.domain.event.AlbumsEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.FragRefresh
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.model.Album
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.AlbumClickListener
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.ui.home.profile.EditProfileActivity
import nortenix.dilf.util.Encr
import nortenix.dilf.util.Log
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PrivateAlbums :  BaseFragment(), UserClickListener, AlbumClickListener {
    /**
     * Logged under the "TAG" tag each time the fragment starts.
     */
    private val localClassName ="PrivateAlbumFragment"
    companion object {
        fun newInstance() = PrivateAlbums()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_private_album
    }

    override fun onFragmentStarted() {
        Log.v("TAG", localClassName)
        if (baseActivity != null) {
            // A layout without the back button ends setup here, so no listeners, cache read or
            // album request happen for it.
            if ( requireView().findViewById<ImageView>(R.id.ivBack) == null) return
            // A missing "auth" entry is read as empty, so it reaches the login prompt below like a
            // missing or empty token.
            auth = baseActivity?.prefs()!!.getString("auth", null) ?: ""
            // A missing token stays null, which the check below treats the same as an empty one.
            token = baseActivity?.prefs()!!.getString("token", null)

            // The back press runs first, then EditProfileActivity is started for a result from the
            // same activity.
            requireView().findViewById<ImageView>(R.id.ivBack)
                .setOnClickListener {
                    (activity as DashboardActivity).onBackPressed()
                    EditProfileActivity.startActivityResult(activity)
                }

            // When either credential is missing, only the login dialog is shown and no album
            // request is sent.
            if (auth.isNullOrEmpty() || token.isNullOrEmpty()) {
                LoginFragment.newInstance()
                    .show(activity!!.supportFragmentManager, LoginFragment::class.simpleName)
            } else {
                // Show cached albums right away while the fresh list is loading
                val albums = Utils.paperReadType(
                    "UserAlbum",
                    object : TypeToken<ArrayList<Album>>() {}.type
                ) as ArrayList<Album>?

                if (albums != null && albums.size > 0) {
                    // Cached albums appear without a progress indicator; the AlbumsEvent that
                    // arrives later replaces the adapter.
                    setMyAlbums(albums)
                } else {
                    // Hidden again by the AlbumsEvent, UsersEvent or ErrorEvent handlers in
                    // listenBus.
                    showProgress2()
                }

                // Nothing is returned here; the list arrives asynchronously as an AlbumsEvent.
                AlbumInteractor.getUserAlbum(token!!, auth!!)
            }
            // Registered in both branches, so the add-album row opens the dialog even before
            // login.
            requireView().findViewById<View>(R.id.rv_my_album_image_row)
                .setOnClickListener { createNewAlbum() }
            requireView().findViewById<TextView>(R.id.tvAlbumName).visibility = View.GONE

            // The 20 pixel corner radius is applied as this request's default transformation.
            Glide.with(requireView().findViewById<ImageView>(R.id.image1))
                .applyDefaultRequestOptions(
                    RequestOptions.bitmapTransform(RoundedCorners(20))
                )
                .load(R.drawable.ic_add_photo)
                .into(requireView().findViewById<ImageView>(R.id.image1))
        }
    }

    override fun listenBus() {
        subscriptions.add(RxBus.listen(UsersEvent::class.java).subscribe{hideProgress2()})
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            hideProgress2()
            // Once detached, the progress indicator is still hidden but no snackbar is shown.
            if (baseActivity == null) return@subscribe
            baseActivity?.showSnackBar(it.errorMessage)
        })
        subscriptions.add(RxBus.listen(FragRefresh::class.java).subscribe {
            // Only numeric values reload the list: "1" reloads, while "" or "yes" is ignored. The
            // reload reuses the credentials stored in onFragmentStarted.
            if(it.refresh.toIntOrNull()!=null ){

                AlbumInteractor.getUserAlbum(token!!, auth!!)
            }

        })

        subscriptions.add(RxBus.listen(AlbumsEvent::class.java).subscribe {
            // Exceptions such as requireView's IllegalStateException after the view is gone are
            // swallowed, so the subscription keeps receiving events.
            try {
                hideProgress2()
                setMyAlbums(it.albums)
            } catch (e: java.lang.Exception) {
                return@subscribe
            }
        })
    }

    private fun setMyAlbums(albums: List<Album>) {
        // A new layout manager and adapter are built on every call, so each refresh replaces the
        // whole grid.
        val layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvAlbums).layoutManager = layoutManager

        val adapter = MyAlbumAdapter(albums)
        adapter.setOnAlbumSelected(this)
        requireView().findViewById<RecyclerView>(R.id.rvAlbums).adapter = adapter
        // The add-album row stays hidden until the first album list is bound.
        requireView().findViewById<View>(R.id.rv_my_album_image_row).visibility = View.VISIBLE
    }

    override fun onUserClicked(user: User) {
        UserDetailActivity.start(activity, user)
    }

    private fun createNewAlbum() {
        var contextThemeWrapper =
            ContextThemeWrapper(activity, R.style.AlertDialogCustom)
        // Cloning the inflater into the themed context lets the dialog's view pick up the
        // AlertDialogCustom style.
        val inflater: LayoutInflater = requireActivity().layoutInflater.cloneInContext(contextThemeWrapper)
        val builder = AlertDialog.Builder(contextThemeWrapper)
        builder.setTitle("Create New Album")
        val v: View = inflater.inflate(R.layout.alert_dialog_with_edittext, null)
        val et = v.findViewById<EditText>(R.id.editText)
        et.hint = "Enter Album name"
        et.minLines = 1
        et.setSingleLine()
        et.requestFocus()

        builder.setView(v)
        builder.setPositiveButton("Create"
        ) { _, _ ->
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            // The text is sent exactly as typed, and an empty name is not rejected here.
            addAlbum(et.text.toString())
        }
        builder.setNeutralButton("Cancel"
        ) { _, _ -> }
        builder.show()
    }



    fun addAlbum(name: String) {
        // Credentials are read fresh from prefs instead of the fields, and the !! below throws
        // NullPointerException if either is absent.
        val auth = baseActivity?.prefs()!!.getString("auth", null)
        val token = baseActivity?.prefs()!!.getString("token", null)

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["auth"] = auth!!
        map["name"] = name
        map["type"] = "public"
        // The same values are sent twice: once as the map encoded by Encr.getParamsEncr and once
        // as plain arguments. The type is always "public".
        DilfApi
            .dilfService
            .userAlbumAdd(Encr.getParamsEncr(map), token, auth, name, "public"
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Every response reaches AlbumInteractor.onSuccess. Only a true status shows the
                // message and reloads the grid.
                AlbumInteractor.onSuccess(it)
                if (it.status){
                    baseActivity?.showSnackBar("Album created successfully")
                    AlbumInteractor.getUserAlbum(token!!, auth!!)
                }

            }, {
                // Request failures are passed to AlbumInteractor.onError rather than handled here.
                AlbumInteractor.onError(it)
            })
    }

    /**
     * The cast assumes the host is DashboardActivity. The detail fragment is added under the
     * "album" tag.
     */
    override fun onAlbumClicked(album: Album) {
        (activity as DashboardActivity).addFragment(
            AlbumDetailFragment.newInstance(album),
            "album"
        )
    }
}
