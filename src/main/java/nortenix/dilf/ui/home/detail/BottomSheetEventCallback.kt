/*
 * Bottom sheet callback whose dismissed and shown hooks both do nothing.
 */
package nortenix.dilf.ui.home.detail

import org.michaelbel.bottomsheet.BottomSheetCallback

class BottomSheetEventCallback : BottomSheetCallback {

    override fun onDismissed() {}
    override fun onShown() {}
}
