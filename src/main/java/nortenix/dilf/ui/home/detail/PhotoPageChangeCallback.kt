/*
 * Drives photo autoplay: each selected page schedules a PagerAdvanceRunnable on the activity's
 * handler three seconds later, which selects the following page and so triggers this callback
 * again. When the user starts dragging, removeMessages(0) is called on that same handler.
 */
package nortenix.dilf.ui.home.detail

import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref
import nortenix.dilf.R

class PhotoPageChangeCallback(val activity: UserDetailActivity, private val images: ArrayList<*>?, private val isPro: Boolean, private val positionRef: Ref.IntRef) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Advance to the next photo after a delay
        val runnable = PagerAdvanceRunnable(this, position)
        val photosPager = activity.findViewById<ViewPager2>(R.id.vpPhotos)
        val adapter = photosPager?.adapter
        // With no pager or adapter the count is 0, so nothing is scheduled.
        val adapterCount = adapter?.itemCount ?: 0
        if (position < adapterCount) {
            activity.handler.postDelayed(runnable, 3000)
        }
    }


    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            activity.handler.removeMessages(0)
        }
    }

}
