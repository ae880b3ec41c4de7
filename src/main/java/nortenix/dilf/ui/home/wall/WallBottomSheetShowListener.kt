/*
 * Singleton show listener that ignores every dialog show event passed in.
 */
package nortenix.dilf.ui.home.wall

import android.content.DialogInterface

internal object WallBottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
    }
}
