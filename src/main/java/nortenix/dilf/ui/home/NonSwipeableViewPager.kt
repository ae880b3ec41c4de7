/*
 * ViewPager that ignores all touch input, so pages change only through code such as
 * setCurrentItem.
 */
package nortenix.dilf.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NonSwipeableViewPager : ViewPager {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  /**
   * Returning false from both handlers means touches are neither intercepted from children nor
   * consumed for dragging.
   */
  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    return false
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    return false
  }
}
