/*
 * Singleton dismiss listener whose callback does nothing when a dialog closes.
 */
package nortenix.dilf.ui.home.detail

import android.content.DialogInterface

object BottomSheetDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {}
}
