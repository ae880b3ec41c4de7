/*
 * Runnable that moves the activity's vpPhotos pager one page past the position it was built with;
 * nothing happens if the pager is missing.
 */
package nortenix.dilf.ui.home.detail

import androidx.viewpager2.widget.ViewPager2
import nortenix.dilf.R

class PagerAdvanceRunnable(private val callback: PhotoPageChangeCallback, private val position: Int) : Runnable {

    override fun run() {
        val pager = callback.activity.findViewById<ViewPager2>(R.id.vpPhotos)
        pager?.setCurrentItem(position + 1)
    }
}
