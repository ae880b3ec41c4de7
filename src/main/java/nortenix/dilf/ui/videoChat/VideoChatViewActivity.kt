package nortenix.dilf.ui.videoChat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.squareup.otto.Subscribe

import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.VideoChatInteractor
import nortenix.dilf.domain.model.EndCallModel
import nortenix.dilf.eventbus.BusStation
import nortenix.dilf.util.Encr
import nortenix.dilf.util.prefs

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * STAND-IN: the app's video call ran on a real-time media service (camera, remote stream) that is
 * not rebuilt here. This plain screen only lets the code around it run: it shows the peer (their
 * profile fetched through user/profile), and its hang-up button tells the backend the call ended
 * (VideoChatInteractor.userVideoCallEnd → user/call/end) and closes. An EndCallModel from the
 * peer (the "end_call" push, posted on BusStation) closes it too.
 */
class VideoChatViewActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, remoteId: Int, myId: Int) {
            val intent = Intent(context, VideoChatViewActivity::class.java)
            intent.putExtra("remoteId", remoteId)
            intent.putExtra("myId", myId)
            context.startActivity(intent)
        }
    }

    private var remoteId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_chat_view)
        remoteId = intent.getIntExtra("remoteId", 0)
        val token = prefs().getString("token", "")!!
        val auth = prefs().getString("auth", "")!!

        BusStation.getMainThreadBus().register(this)
        findViewById<Button>(R.id.btnEndCall).setOnClickListener {
            VideoChatInteractor.userVideoCallEnd(token, auth, remoteId.toString())
            finish()
        }

        val params = hashMapOf(Pair("token", token), Pair("auth", auth), Pair("user_id", remoteId.toString()))
        DilfApi.dilfService
            .getUserProfile(Encr.getParamsEncr(params), token, auth, remoteId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                // A reply after the screen closed, or an error reply, has nothing to show.
                if (isDestroyed || !response.status) return@subscribe
                val user = response.data.user
                findViewById<TextView>(R.id.tvPeerName).text = user.username
                if (!user.pic.isNullOrEmpty()) {
                    Glide.with(this).load(user.pic).circleCrop().into(findViewById<ImageView>(R.id.ivPeerImage))
                }
            }, {
                // Without the profile the screen still works; it only lacks the peer's name.
            })
    }

    /**
     * The peer hung up: only their own end_call closes this call.
     */
    @Subscribe
    fun onCallEnded(endCall: EndCallModel) {
        if (endCall.user_id == remoteId) {
            finish()
        }
    }

    override fun onDestroy() {
        BusStation.getMainThreadBus().unregister(this)
        super.onDestroy()
    }
}
