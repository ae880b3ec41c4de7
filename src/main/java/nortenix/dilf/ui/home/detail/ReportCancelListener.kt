/*
 * Dialog button listener that ignores both the dialog and the button id.
 */
package nortenix.dilf.ui.home.detail

import android.content.DialogInterface

object ReportCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, id: Int) {}
}
