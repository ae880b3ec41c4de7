/*
 * Draws one rectangle per adapter item of the attached ViewPager2: white for the selected page and
 * 40% white for the others. setWithViewPager2 stores the pager and its current item, then listens
 * for page selection to update current and redraw. Measuring and drawing both derive the row from
 * count, so with no pager or adapter the view is just its padding and draws nothing.
 */
package nortenix.dilf.viewpagerindicator.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * A row of small rectangles, one per page of a ViewPager2, the current page's drawn opaque.
 */
class RectIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Sizes are in dp scaled to pixels: at density 2 each rectangle is 32 by 8 px, with 12 px
     * gaps.
     */
    private val density = resources.displayMetrics.density
    private val rectWidth = 16 * density
    private val rectHeight = 4 * density
    private val spacing = 6 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewPager: ViewPager2? = null
    private var current = 0

    /**
     * Read anew on every measure and draw rather than stored.
     */
    private val count: Int
        get() = viewPager?.adapter?.itemCount ?: 0

    /**
     * Follows the pager's pages from now on; its adapter must already be set.
     */
    fun setWithViewPager2(viewPager: ViewPager2) {
        this.viewPager = viewPager
        current = viewPager.currentItem
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                current = position
                invalidate()
            }
        })
        // The measured width depends on the page count, so a new layout is needed as well as a
        // redraw.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For 3 pages at density 1 this is 3*16 + 2*6 = 60 px plus padding. The coercion keeps
        // zero pages at 0 instead of -6. resolveSize lets an exact or at-most spec override it.
        val width = paddingLeft + paddingRight + (count * rectWidth + (count - 1).coerceAtLeast(0) * spacing).toInt()
        val height = paddingTop + paddingBottom + rectHeight.toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The row is centred in the view.
        val rowWidth = count * rectWidth + (count - 1).coerceAtLeast(0) * spacing
        // With a 100 px wide view and a 60 px row, drawing starts at 20.
        var left = (width - rowWidth) / 2
        val top = (height - rectHeight) / 2
        for (page in 0 until count) {
            // Alpha 102 of 255 is the 40% used for unselected pages.
            paint.color = if (page == current) Color.WHITE else Color.argb(102, 255, 255, 255)
            canvas.drawRect(left, top, left + rectWidth, top + rectHeight, paint)
            left += rectWidth + spacing
        }
    }
}
