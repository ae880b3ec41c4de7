/*
 * Shows a two-tab album grid, Received at position 0 and My Albums at position 1, once stored auth
 * and token values are present; otherwise it opens a login dialog. Picking a tab draws the cached
 * list at once, or shows progress, and then asks AlbumInteractor for fresh data. The fresh lists
 * come back as AlbumsEvent or ReceivedAlbumsEvent on RxBus and rebuild the shared RecyclerView. A
 * dialog collects a name for a new album, posts it through DilfApi and then reloads My Albums.
 * onFragmentStarted must run first, because it stores the token that the tab loading uses.
 */
package nortenix.dilf.ui.home.album

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken

import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.AlbumInteractor
import nortenix.dilf.domain.event.AlbumsEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.FragRefresh
import nortenix.dilf.domain.event.ReceivedAlbumsEvent
import nortenix.dilf.domain.event.UsersEvent
import nortenix.dilf.domain.model.Album
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.AlbumClickListener
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.ui.home.login.LoginFragment
import nortenix.dilf.util.Encr
import nortenix.dilf.util.Log
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AlbumsFragment : BaseFragment(), TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, UserClickListener, AlbumClickListener {
    private val localClassName = "AlbumFragment"
    /**
     * Last selected tab position. onAlbumClicked uses it to pick the detail screen, and
     * FragRefresh uses it to reload the right list; null acts like the My Albums tab when an album
     * is clicked.
     */
    internal var selectedTab: Int? = 0
    override fun onFragmentStarted() {
        Log.v("TAG", localClassName)
        // Nothing is wired when there is no activity or the inflated view lacks ivBack.
        if (baseActivity == null || view?.findViewById<ImageView>(R.id.ivBack) == null)
            return
        val auth = baseActivity!!.prefs().getString("auth", null)
        val token = baseActivity!!.prefs().getString("token", null)
        // Kept on the fragment so selectedTab can pass it on; the token!! there throws if it was
        // null.
        this.token = token
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            (activity as DashboardActivity).onBackPressed()
        }
        // Logged in only when both values are non-empty; for example auth "x" with token "" opens
        // the login dialog instead.
        val isLoggedin = auth != null && auth.isNotEmpty() && token?.isNotEmpty() == true
        if (isLoggedin)
            setTab()
        else
            LoginFragment.newInstance().show(
                    activity!!.supportFragmentManager, LoginFragment::class.simpleName
            )
        view?.findViewById<ImageView>(R.id.ivSettings)?.setOnClickListener {
            (activity as DashboardActivity).addFragment(SharedAlbumFragment.newInstance(), "album")
        }
        // This row works as the create-album button. setMyAlbums shows it and setReceivedAlbums
        // hides it, so it appears only under My Albums.
        view?.findViewById<View>(R.id.rv_my_album_image_row)?.setOnClickListener {
            createNewAlbum()
        }
        view?.findViewById<ImageView>(R.id.ivAddAlbums)?.visibility = View.GONE
        // The row shows the add-photo drawable with 20-pixel rounded corners, and its name label
        // is hidden because it is not a real album.
        Glide.with(view!!.findViewById<ImageView>(R.id.image1)).applyDefaultRequestOptions(
                RequestOptions.bitmapTransform(
                        RoundedCorners(20)
                )
        ).load(
                R.drawable.ic_add_photo
        ).into(view?.findViewById(R.id.image1)!!)
        view?.findViewById<TextView>(R.id.tvAlbumName)?.visibility = View.GONE

    }

    override fun getLayoutId(): Int {
        return R.layout.layout_album
    }

    override fun listenBus() {
        // A users event only clears the progress indicator.
        subscriptions.add(RxBus.listen(UsersEvent::class.java).subscribe {
            hideProgress2() //hide progress in Fragment
        })
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            hideProgress2()
            // After detachment the progress is still hidden, but no snackbar is shown.
            if (baseActivity == null) {
                return@subscribe
            }
            //Handle error event
            baseActivity?.let { activity -> showSnackBar(activity, it.errorMessage) }
        })
        subscriptions.add(RxBus.listen(FragRefresh::class.java).subscribe {
            // Reloads the selected tab's list only when the refresh value parses as an Int and this
            // layout has the viewpager.
            if (it.refresh.toIntOrNull() != null) {
                if (view?.findViewById<ViewPager>(R.id.viewpager) != null) {
                    // Reloads the remembered tab, or tab 0 when it is null, without changing which
                    // tab is selected.
                    view!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(selectedTab ?: 0)?.let { tab -> selectedTab(tab) }
                }
            }
        })
        subscriptions.add(RxBus.listen(AlbumsEvent::class.java).subscribe {
            try {
                hideProgress2()
                // A late answer for the other tab leaves the selected tab's grid as it is.
                if (view?.findViewById<TabLayout>(R.id.tab_layout)?.selectedTabPosition == 0) return@subscribe
                // The empty catch swallows failures such as a missing view, where the !! lookups
                // in setMyAlbums throw.
                setMyAlbums(it.albums)
            } catch (e: Exception) {
            }
        })
        subscriptions.add(RxBus.listen(ReceivedAlbumsEvent::class.java).subscribe {
            try {
                hideProgress2()
                // Mirror of the check above: received albums are dropped while My Albums is
                // selected.
                if (view?.findViewById<TabLayout>(R.id.tab_layout)?.selectedTabPosition == 1) return@subscribe
                setReceivedAlbums(it.albums)
            } catch (e: Exception) {
            }
        })
    }

    private fun setReceivedAlbums(albums: List<Album>) {
        // A three-column vertical grid. A new layout manager and adapter are set on every call, so
        // each update starts from a fresh list.
        val layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.rvAlbums)!!.layoutManager = layoutManager
        val receivedAlbumAdapter = ReceivedAlbumAdapter()
        receivedAlbumAdapter.setOnAlbumClick(this)
        view?.findViewById<RecyclerView>(R.id.rvAlbums)!!.adapter = receivedAlbumAdapter
        receivedAlbumAdapter.setAlbums(albums)
        // The create row belongs only to My Albums.
        view?.findViewById<View>(R.id.rv_my_album_image_row)?.visibility = View.GONE
    }

    private fun setMyAlbums(albums: List<Album>) {
        val layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.rvAlbums)!!.layoutManager = layoutManager

        var myAlbumAdapter = MyAlbumAdapter(albums)
        myAlbumAdapter.setOnAlbumSelected(this)
        view?.findViewById<RecyclerView>(R.id.rvAlbums)!!.adapter = myAlbumAdapter
        view?.findViewById<View>(R.id.rv_my_album_image_row)?.visibility = View.VISIBLE
    }

    private fun setTab() {
        // Both tabs share rvAlbums, and the viewpager is only hidden; FragRefresh checks that it
        // exists, not that it is visible.
        view?.findViewById<ViewPager>(R.id.viewpager)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.rvAlbums)?.visibility = View.VISIBLE

        view?.findViewById<TabLayout>(R.id.tab_layout)
                ?.addTab(view!!.findViewById<TabLayout>(R.id.tab_layout).newTab().setText("Received"))
        view?.findViewById<TabLayout>(R.id.tab_layout)
                ?.addTab(view!!.findViewById<TabLayout>(R.id.tab_layout).newTab().setText("My Albums"))

        view?.findViewById<TabLayout>(R.id.tab_layout)?.addOnTabSelectedListener(this)
        // TabLayout auto-selects the first added tab before the listener is attached. This
        // select() therefore reaches onTabReselected, which loads tab 0, and onTabSelected does
        // not run.
        view!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)?.select()

        // The first child of the TabLayout is its strip of tab views, and child i belongs to tab
        // i. Tab 0 gets its gradient here because onTabSelected did not run for it.
        val elevationTab = view?.findViewById<TabLayout>(R.id.tab_layout)!!.getChildAt(0) as ViewGroup
        ViewCompat.setBackground(
                elevationTab.getChildAt(0),
                resources.getDrawable(
                        R.drawable.ic_gradiant_background
                )
        )

    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        selectedTab(tab)
        selectedTab = tab.position
        // Paints the newly selected tab with the gradient, while onTabUnselected clears the
        // previous one.
        val elevationTab = view?.findViewById<TabLayout>(R.id.tab_layout)!!.getChildAt(0) as ViewGroup
        ViewCompat.setBackground(
                elevationTab.getChildAt(tab.position),
                resources.getDrawable(
                        R.drawable.ic_gradiant_background
                )
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // Resets the tab that lost selection to transparent, so only one tab shows the gradient.
        var elevationTab = view?.findViewById<TabLayout>(R.id.tab_layout)!!.getChildAt(0) as ViewGroup
        ViewCompat.setBackground(
                elevationTab.getChildAt(tab.position),
                resources.getDrawable(
                        android.R.color.transparent
                )
        )

    }


    override fun onTabReselected(tab: TabLayout.Tab) {
        // Tapping the current tab again re-runs the cache read and the server request.
        selectedTab(tab)
    }

    private fun selectedTab(tab: TabLayout.Tab) {
        // auth!! throws if the preference is missing.
        val auth = baseActivity!!.prefs().getString("auth", null)
        when (tab.position) {
            0 -> {
                // A non-empty cache under "UserReceivedAlbum" is drawn at once; for example four
                // cached albums appear, then get replaced when a ReceivedAlbumsEvent arrives. An
                // empty or missing cache shows progress instead.
                var cachedAlbums = Utils.paperReadType(
                        "UserReceivedAlbum",
                        object : TypeToken<ArrayList<Album>>() {

                        }.type
                ) as ArrayList<Album>?
                if (cachedAlbums != null && cachedAlbums.size > 0) {
                    setReceivedAlbums(cachedAlbums)
                } else {
                    showProgress2()
                }
                // The request is sent whatever the cache held. Nothing is read here; the grid
                // updates through the ReceivedAlbumsEvent handler in listenBus.
                AlbumInteractor.getReceivedAlbum(token!!, auth!!)
            }
            1 -> {
                // Same flow as tab 0, using the "UserAlbum" cache; the grid updates through the
                // AlbumsEvent handler.
                var cachedAlbums = Utils.paperReadType(
                        "UserAlbum",
                        object : TypeToken<ArrayList<Album>>() {

                        }.type
                ) as ArrayList<Album>?
                if (cachedAlbums != null && cachedAlbums.size > 0) {
                    setMyAlbums(cachedAlbums)
                } else
                    showProgress2()
                AlbumInteractor.getUserAlbum(token!!, auth!!)
            }
        }
    }

    override fun onUserClicked(user: User) {
        UserDetailActivity.start(activity, user)
    }

    private fun createNewAlbum() {
        // The inflater is cloned into the AlertDialogCustom context, so the edit text in the
        // inflated layout also takes that theme.
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.AlertDialogCustom)

        var layoutInflater = requireActivity().layoutInflater.cloneInContext(contextThemeWrapper)
        val alertDialogBuilder = AlertDialog.Builder(
                contextThemeWrapper
        )
        // Dialog title
        alertDialogBuilder.setTitle("Create New Album")
        val input_field_view = layoutInflater.inflate(R.layout.alert_dialog_with_edittext, null)
        val userInput = input_field_view.findViewById<EditText>(R.id.editText)
        userInput.hint = "Enter Album name"
        userInput.minLines = 1
        userInput.setSingleLine()
        userInput.requestFocus()
        alertDialogBuilder.setView(input_field_view)
        // Hides the soft keyboard, then sends the text as it stands; an empty entry is passed on
        // as an empty name.
        alertDialogBuilder.setPositiveButton("Create") { dialog, id ->
            requireActivity().window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
            addAlbum(userInput.text.toString())

        }

        // Cancel only closes the dialog.
        alertDialogBuilder.setNeutralButton("Cancel") { dialog, id ->

        }
        alertDialogBuilder.show()
    }

    /**
     * Rereads auth and token from prefs instead of using the token property, and the !! calls
     * throw if either is missing. The same values go out both as an Encr.getParamsEncr map and as
     * plain arguments, and the type is always "public".
     */
    fun addAlbum(name: String) {

        var auth = baseActivity!!.prefs().getString("auth", null)
        var token = baseActivity!!.prefs().getString("token", null)
        val map = HashMap<String, String>()
        map["token"] = token!!
        map["auth"] = auth!!
        map["name"] = name
        map["type"] = "public"
        DilfApi.dilfService.userAlbumAdd(Encr.getParamsEncr(map), token, auth, name, "public")
                .subscribeOn(
                        Schedulers.io()
                ).observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe({
                    // Every response goes to AlbumInteractor.onSuccess, whatever its status.
                    AlbumInteractor.onSuccess(it);
                    if (it.status) {
                        // Selecting tab 1 runs selectedTab through onTabSelected, or through
                        // onTabReselected if the tab is already shown; getUserAlbum below is also
                        // called directly.
                        view?.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)?.select()
                        baseActivity?.let { activity -> showSnackBar(activity, "Album created successfully") }
                        AlbumInteractor.getUserAlbum(token!!, auth!!)
                    }
                }, {
                    // Failures are handed to AlbumInteractor.onError, and the fragment itself
                    // shows nothing here.
                    AlbumInteractor.onError(it)
                })
    }

    override fun onAlbumClicked(album: Album) {
        // Tab 0 (Received) opens ReceivedAlbumDetailFragment, and any other value, including null,
        // opens AlbumDetailFragment. Both are added with the tag "album".
        if (selectedTab==null||selectedTab!=0)
        (activity as DashboardActivity).addFragment(AlbumDetailFragment.newInstance(album),"album")
        else
            (activity as DashboardActivity).addFragment(ReceivedAlbumDetailFragment.newInstance(album),"album")

    }

    companion object {
        /**
         * Takes no arguments; all state comes from prefs and the cache once the fragment starts.
         */
        fun newInstance(): AlbumsFragment {
            return AlbumsFragment()
        }
    }

}
