/*
 * Fragment base that inflates the subclass layout and, once the host activity is created, calls
 * onFragmentStarted and then listenBus. It clears the bus subscriptions when the view is
 * destroyed. It also offers a SweetAlert progress dialog whose failures are swallowed, a
 * child-shown flag, and a lookup of the host as a BaseActivity.
 */
package nortenix.dilf.ui.base

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.pedant.SweetAlert.SweetAlertDialog

import nortenix.dilf.listener.PageFragmentListener
import nortenix.dilf.ui.home.DashboardActivity
import rx.subscriptions.CompositeSubscription

abstract class BaseFragment : Fragment() {

  protected var mListener: PageFragmentListener? = null
  /**
   * Set from outside through setShowingChild and read by subclasses through isShowingChild; this
   * class never reads it itself.
   */
  private var mShowingChild: Boolean = false
  private var pDialog: SweetAlertDialog? = null

  var token: String? = null
  var auth: String = ""

  protected fun isShowingChild(): Boolean {
    return mShowingChild
  }

  fun setShowingChild(showingChild: Boolean) {
    mShowingChild = showingChild
  }

  abstract fun getLayoutId(): Int

  abstract fun onFragmentStarted()

  abstract fun listenBus()

  /** What listenBus subscribes to; released with the view that listenBus runs for. */
  protected val subscriptions = CompositeSubscription()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(getLayoutId(), container, false)
  }

  fun showProgress2() {
    // Any exception while building or showing the dialog is ignored, so a failure only means no
    // spinner appears.
    try {
      pDialog = SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
      SweetAlertDialog.DARK_STYLE = true
      pDialog!!.progressHelper.barColor = Color.parseColor("#FFFFFF")
      pDialog!!.progressHelper.rimColor = Color.parseColor("#000000")
      pDialog!!.setCancelable(false)
      pDialog!!.show()
    } catch (e: Exception) {

    }
  }

  fun hideProgress2() {
    // The ?. call does nothing when showProgress2 never created a dialog, and any error from
    // dismissing is discarded.
    try {
      pDialog?.dismissWithAnimation()
    } catch (e: Exception) {

    }
  }

  fun hideProgress() {

  }


  fun showProgress() {

  }

  /**
   * Returns the host as BaseActivity when it is one, or null when there is no host. Any other host
   * is cast to DashboardActivity, and a failed cast yields null instead of throwing.
   */
  val baseActivity: BaseActivity?
    get() {

    if (activity == null || activity is BaseActivity) {
      return activity as BaseActivity?
    } else {
      try {
        return activity as DashboardActivity

      } catch (e: Exception) {
        return null
      }
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // onFragmentStarted runs before listenBus, so subclass setup is in place before bus
    // subscriptions start. Both run after the view exists.
    onFragmentStarted()
    listenBus()
  }

  override fun onDestroyView() {
    // clear() unsubscribes everything but leaves the CompositeSubscription usable, so listenBus
    // can add to it again when the view is recreated.
    subscriptions.clear()
    super.onDestroyView()
  }
}
