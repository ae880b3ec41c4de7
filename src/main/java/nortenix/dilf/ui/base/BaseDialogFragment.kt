package nortenix.dilf.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import rx.subscriptions.CompositeSubscription

/**
 * A dialog that fills the screen. Subclasses provide the layout id and two hooks, as in
 * BaseFragment; both hooks run once the host activity is created.
 */
abstract class BaseDialogFragment : DialogFragment() {

  /**
   * The hosting activity, whichever AppCompatActivity it is (SplashActivity and
   * PreRegisterActivity included); null while the dialog is not attached.
   */
  val baseActivity: AppCompatActivity?
    get() = activity as? AppCompatActivity

  abstract fun getLayoutId(): Int

  abstract fun onFragmentStarted()

  abstract fun listenBus()

  /** What listenBus subscribes to; released with the view that listenBus runs for. */
  protected val subscriptions = CompositeSubscription()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout carries its own header, so the dialog has no title bar.
    setStyle(STYLE_NO_TITLE, 0)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(getLayoutId(), container, false)
  }

  override fun onStart() {
    super.onStart()
    dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // onFragmentStarted always runs before listenBus.
    onFragmentStarted()
    listenBus()
  }

  override fun onDestroyView() {
    subscriptions.clear()
    super.onDestroyView()
  }
}
