/*
 * Plays a video from the URL in its start intent, with a media controller, and closes on the close
 * button. The video's id and the remove flag arrive in the same intent. The id is kept in videoId
 * for the options sheet, whose first item sends the remove request and closes the screen.
 */
package nortenix.dilf.ui.home.album

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.AlbumInteractor
import nortenix.dilf.util.prefs

import org.michaelbel.bottomsheet.BottomSheet

/**
 * Plays one album video full screen. When opened with remove set, an options button offers to
 * remove the video from the album (user/remove-video), as FullScreenImageActivity does for photos.
 */
class VideoplayerActivity : AppCompatActivity() {

    companion object {
        /**
         * All three values travel as intent extras and are read back in onCreate under the same
         * keys.
         */
        fun start(context: Context, url: String, id: Int, isRemove: Boolean) {
            val intent = Intent(context, VideoplayerActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("id", id)
            intent.putExtra("remove", isRemove)
            context.startActivity(intent)
        }
    }

    /**
     * Read from the intent in onCreate; it is 0 when the extra is absent, and it goes as a string
     * with the remove request.
     */
    private var videoId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videoplayer)

        videoId = intent.getIntExtra("id", 0)
        val videoView = findViewById<VideoView>(R.id.videoView)
        val controller = MediaController(this)
        // The controller's play, pause and seek bar are placed against the video view.
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("url")))
        // VideoView holds this start until the stream is prepared, then plays.
        videoView.start()

        findViewById<RelativeLayout>(R.id.rlFullClose).setOnClickListener { finish() }
        // rlOption is the only way into the remove sheet, so it shows only when removal was
        // requested.
        val rlOption = findViewById<RelativeLayout>(R.id.rlOption)
        if (intent.getBooleanExtra("remove", false)) {
            rlOption.visibility = View.VISIBLE
            rlOption.setOnClickListener { sheet() }
        } else {
            rlOption.visibility = View.GONE
        }
    }

    private fun sheet() {
        // The click index maps to this array: 0 removes, 1 cancels.
        val items = arrayOf("Remove Video", "Cancel")
        val builder = BottomSheet.Builder(this)
        builder.setWindowDimming(80)
            .setTitleMultiline(true)
            .setBackgroundColor(Color.parseColor("#000000"))
            .setTitleTextColor(Color.parseColor("#8e8e8e"))
            .setItemTextColor(Color.parseColor("#ffffff"))
            .setCellHeight(200)
            .setFullWidth(true)
            .setDividers(true)
            .setItems(items) { dialog, which ->
                when (which) {
                    0 -> {
                        // Both default to an empty string, so the non-null assertion holds even
                        // with no stored credentials.
                        val auth = prefs().getString("auth", "")!!
                        val token = prefs().getString("token", "")!!
                        AlbumInteractor.removeVideo(token, auth, videoId.toString())
                        // The screen closes without waiting for the backend's answer.
                        finish()
                    }
                    1 -> dialog.dismiss()
                }
            }
        builder.show()
    }
}
