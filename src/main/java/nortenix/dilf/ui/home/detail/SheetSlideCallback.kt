/*
 * Material BottomSheetBehavior callback that ignores both the sheet's slide offsets and its state
 * changes.
 */
package nortenix.dilf.ui.home.detail

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SheetSlideCallback : BottomSheetBehavior.BottomSheetCallback() {

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    override fun onStateChanged(bottomSheet: View, newState: Int) {}
}
