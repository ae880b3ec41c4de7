/*
 * Bottom sheet callback whose show and dismiss handlers both do nothing.
 */
package nortenix.dilf.ui.home.wall

import org.michaelbel.bottomsheet.BottomSheetCallback

class WallBottomSheetCallback internal constructor()
    :BottomSheetCallback {

    override fun onShown() {

    }

    override fun onDismissed() {

    }
}
