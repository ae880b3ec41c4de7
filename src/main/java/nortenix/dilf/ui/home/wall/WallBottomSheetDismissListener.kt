/*
 * Singleton dismiss listener that ignores every dialog dismissal passed in.
 */
package nortenix.dilf.ui.home.wall

import android.content.DialogInterface

internal object WallBottomSheetDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }
}
