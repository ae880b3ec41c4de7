/*
 * Shows a centred dialog that zooms in, waits one second, plays a tick GIF once and then swaps it
 * for a still arrow-in-circle image. A plain background thread does the one-second wait, then
 * posts loadGif to the UI thread. Glide's listener calls onGifFinished either at once on a failed
 * load or, on success, from a second background thread once the single loop stops. onGifFinished
 * hops back to the UI thread to replace the image in the same ImageView. The close icon dismisses
 * the dialog at any point.
 */
package nortenix.dilf.ui.home.login

import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import nortenix.dilf.R
import nortenix.dilf.ui.base.BaseDialogFragmentCenter

class AlertDialogFragment:BaseDialogFragmentCenter() {
    /**
     * Subscribes to no bus events, so this dialog reacts only to its own views.
     */
    override fun listenBus() {

    }

    companion object {
        fun newInstance() : AlertDialogFragment {
            return AlertDialogFragment()
        }

        const val TAG = "Alert Dialog Fragment"

    }

    override fun onFragmentStarted() {

        requireView().findViewById<RelativeLayout>(R.id.rlCenter).startAnimation(
                AnimationUtils.loadAnimation(
                        requireActivity(),
                        R.anim.dialog_zoom_in
                )
        )
        requireView().findViewById<AppCompatImageView>(R.id.close).setOnClickListener{
            dismiss()
        }

        // The sleep runs off the UI thread so the dialog stays responsive; the load is posted back
        // because view lookups and Glide's into() run on the main thread. If baseActivity is null
        // after the second, loadGif never runs.
        Thread{
            Thread.sleep(1000) // Delays for 1 second.
            baseActivity?.runOnUiThread {
                loadGif()
            }
        }.start()
    }

    fun loadGif(){
        Glide.with(requireView().findViewById<ImageView>(R.id.ivAlertDialog))
                .asGif()
                .load(R.raw.tick)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .listener(object: RequestListener<GifDrawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                        onGifFinished()
                        // Returning false lets Glide carry on with its own failure handling for
                        // the target.
                        return false
                    }

                    override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // A loop count of 1 makes the drawable stop after one pass, so isRunning
                        // eventually turns false for the loop below.
                        resource?.setLoopCount(1)

                        // Wait until the single loop of the gif has finished playing
                        Thread{
                            // Polls on a background thread until the single loop ends, then hands
                            // off to onGifFinished.
                            do {

                            } while (resource?.isRunning!!)
                            onGifFinished()
                        }.start()
                        // False lets Glide put the GIF into the ImageView and start it, which is
                        // what the polling thread waits on.
                        return false
                    }
                })
                .into(requireView().findViewById<ImageView>(R.id.ivAlertDialog))
    }

    fun onGifFinished(){
        baseActivity?.runOnUiThread {
            // Glide.with on the application context ties this request to the app's lifecycle
            // rather than the fragment's.
            Glide.with(baseActivity?.applicationContext!!)
                    .load(R.drawable.ic_arrow_in_circle)
                    .into(requireView().findViewById<ImageView>(R.id.ivAlertDialog))
        }
    }


    override fun getLayoutId() = R.layout.layout_alert_dialog


}
