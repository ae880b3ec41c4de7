package nortenix.dilf.ui.base

import android.view.Gravity
import android.view.WindowManager

/**
 * The same dialog contract as BaseDialogFragment, shown as a box centred on the screen, as high
 * as its content.
 */
abstract class BaseDialogFragmentCenter : BaseDialogFragment() {

  override fun onStart() {
    super.onStart()
    dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    dialog?.window?.setGravity(Gravity.CENTER)
  }
}
