/*
 * Singleton show listener whose callback ignores the dialog being shown.
 */
package nortenix.dilf.ui.home.detail

import android.content.DialogInterface

object BottomSheetShowListener : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {}
}
