/*
 * Singleton SweetAlert button handler that closes the clicked dialog with its dismiss animation.
 */
package nortenix.dilf.ui.home.detail

import cn.pedant.SweetAlert.SweetAlertDialog

object AlbumDismissListener : SweetAlertDialog.OnSweetClickListener {

    override fun onClick(sDialog: SweetAlertDialog) {
        sDialog.dismissWithAnimation()
    }
}
