/*
 * Plays a bundled splash video and, once it ends, decides where the user goes based on
 * connectivity and stored preferences. With no connection, a retry dialog loops back into the same
 * check. With a connection but no stored token, it asks GuestInteractor to register the device and
 * waits on RxBus for the result, saving the token before moving on. openHomeActivity then either
 * shows the pre-register fragment in place of the hidden video or launches DashboardActivity,
 * depending on whether an "auth" value is stored. Bus subscriptions are collected in one
 * CompositeSubscription that is released in onDestroy.
 */
package nortenix.dilf.ui.splash

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_splash_screen.*

import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.GuestInteractor
import nortenix.dilf.domain.event.DeviceRegisterEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.request.DeviceRegisterRequest
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.login.PreRegisterFragment
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set
import nortenix.dilf.util.showSnackBar
import nortenix.dilf.util.RxBus
import rx.subscriptions.CompositeSubscription

class SplashActivity : AppCompatActivity() {

    private val LOCATION_PERMISSION_CODE = 23
    private val imageIdList = arrayListOf<String>()
    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = resources.getColor(R.color.colorPrimary)
        }

        // The video is addressed by the raw resource id under this app's package, so it plays from
        // the APK itself.
        val videoUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.splash)
        vvSplash.setVideoURI(videoUri)
        // Routing waits for the video to finish, so no network or preference check happens while
        // it is playing.
        vvSplash.setOnCompletionListener(object: MediaPlayer.OnCompletionListener{
            override fun onCompletion(mediaPlayer: MediaPlayer?) {
                checkInternetConnection()
            }
        })
        vvSplash.start()
    }

    private fun checkInternetConnection() {
        if (!hasInternetConnection(this@SplashActivity)) {
            showAreYouSureDialog()
        } else {
            val token = prefs().getString("token", null)
            // A missing token and an empty token are both treated as an unregistered device.
            if (token.isNullOrEmpty()) {
                GuestInteractor.deviceRegister(DeviceRegisterRequest("en", "android", "1.0.2"))
                listenBus()
            } else {
                openHomeActivity()
            }
        }
    }
    private fun listenBus() {
        subscriptions.add(RxBus.listen(DeviceRegisterEvent::class.java).subscribe {
            prefs().set("token", it.token)
            // A fresh registration stores "chat" as null, so a new token starts with no chat
            // value.
            prefs().set("chat", null)
            openHomeActivity()
        })
        // An error only shows a snackbar; the user stays on the splash screen with no retry
        // offered.
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe {
            showSnackBar(it.errorMessage)
        })
    }

    override fun onDestroy() {
        subscriptions.unsubscribe()
        super.onDestroy()
    }



    private fun openHomeActivity() {
        // Without a stored "auth" value, the user stays in this activity and sees the pre-register
        // fragment instead of the dashboard.
        if (prefs().getString("auth", null).isNullOrEmpty()) {
            root_frame.visibility = View.VISIBLE
            vvSplash.visibility = View.GONE
            showPreRegisterFragment()
        } else {
            val intent = Intent(this, DashboardActivity::class.java)
            prefs().set("launch", true)
            startActivity(intent)
            // Finishing removes the splash screen, so Back from the dashboard does not return
            // here.
            finish()
        }


    }


    private fun showAreYouSureDialog() {
        try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.custom_dialog_popup)
            dialog.findViewById<LinearLayout>(R.id.btnRetratedChallengeDialogPositive).setOnClickListener {
                // Retry closes this dialog and reruns the whole check, including the token lookup.
                dialog.dismiss()
                checkInternetConnection()
            }
            // A dialog is shown only while the activity is still alive; otherwise the activity
            // just finishes.
            if (!isFinishing) {
                dialog.show()
            } else {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    private fun hasInternetConnection(activity: AppCompatActivity): Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo compares unequal to true, so having no network counts as
        // offline.
        return cm.activeNetworkInfo?.isConnected == true
    }

    private fun showPreRegisterFragment(){
        val preregFragment = PreRegisterFragment.newInstance()

        supportFragmentManager.beginTransaction().apply {
            add(R.id.root_frame, preregFragment, "preregister")
        }.commit()
    }



}
