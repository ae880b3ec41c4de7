/*
 * Singleton SweetAlert button handler that closes its dialog with the dismiss animation.
 */
package nortenix.dilf.ui.home.detail

import cn.pedant.SweetAlert.SweetAlertDialog

object PokeDismissListener : SweetAlertDialog.OnSweetClickListener {

    override fun onClick(sDialog: SweetAlertDialog) {
        sDialog.dismissWithAnimation()
    }
}
