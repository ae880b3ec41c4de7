/*
 * Activity base offering keyboard hiding and a blocking SweetAlert progress dialog, shown and
 * dismissed through one stored reference.
 */
package nortenix.dilf.ui.base

import android.content.Context
import android.graphics.Color
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import cn.pedant.SweetAlert.SweetAlertDialog

open class BaseActivityAK : AppCompatActivity() {
  private var pDialog: SweetAlertDialog? = null

  fun hideKeyboard() {
    val view = currentFocus
    // The focused view's window token tells the input method which window's keyboard to close;
    // with no focused view nothing is hidden.
    if (view != null) {
      val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
      imm!!.hideSoftInputFromWindow(view.windowToken, 0)
    }
  }

  fun showProgress2() {
    pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
    // DARK_STYLE is a static flag on SweetAlertDialog, so its value is shared by every such dialog
    // in the process.
    SweetAlertDialog.DARK_STYLE = true
    pDialog!!.progressHelper.setBarColor(Color.parseColor("#FFFFFF"))
    pDialog!!.progressHelper.setRimColor(Color.parseColor("#000000"))
    // Back presses and outside taps cannot close the dialog; hideProgress2 dismisses it.
    pDialog!!.setCancelable(false)
    pDialog!!.show()
  }

  fun hideProgress2() {
    pDialog?.dismissWithAnimation()
  }
}
