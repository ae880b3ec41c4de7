/*
 * Shrinks and fades ViewPager pages as they move off center, where position 0 is the centered page
 * and ±1 is one full page away. Pages more than one page away are hidden; nearer pages scale with
 * distance, floored at MIN_SCALE, and alpha follows scale.
 */
package nortenix.dilf.util

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class ZoomOutPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height

        val scale: Float
        val horizontalOffset: Float
        val vertOffset: Float
        val transX: Float
        val value = 1f - abs(position)
        when {
            position < -1 -> { // [-Infinity,-1)
                view.alpha = 0f
            }
            position <= 1 -> {
                // Modify the default slide transition to shrink the page as well
                scale = MIN_SCALE.coerceAtLeast(value)
                vertOffset = pageHeight * (1 - scale) / 2
                horizontalOffset = pageWidth * (1 - scale) / 2
                // Shifts the shrunken page toward center by half its lost width, less a quarter of
                // its lost height.
                transX = if (position < 0) {
                    horizontalOffset - vertOffset / 2
                } else {
                    -horizontalOffset + vertOffset / 2
                }
                view.translationX = transX
                view.scaleX = scale
                view.scaleY = scale
                // Fade the page relative to its size.
                view.alpha = MIN_ALPHA + (scale - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA)
            }
            else -> { // (1,+Infinity]
                view.alpha = 0f
            }
        }
    }

    companion object {
        private const val MIN_SCALE = 0.90f
        private const val MIN_ALPHA = 0.5f
    }
}
