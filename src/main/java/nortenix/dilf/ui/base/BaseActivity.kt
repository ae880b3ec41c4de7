/*
 * Activity base that makes subclasses show and hide a progress indicator.
 */
package nortenix.dilf.ui.base

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
  abstract fun showProgress();

  abstract fun hideProgress();
}
