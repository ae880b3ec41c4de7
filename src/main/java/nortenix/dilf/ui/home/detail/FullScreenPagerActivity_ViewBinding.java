/*
 * Connects FullScreenPagerActivity's pager, close button and tab layout fields to views found by
 * id, and routes clicks on the close view to onClick. unbind clears the fields and the close
 * listener, and a second call throws.
 */
package nortenix.dilf.ui.home.detail;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import nortenix.dilf.R;

public class FullScreenPagerActivity_ViewBinding implements Unbinder {
  private FullScreenPagerActivity target;

  private View rlFullCloseView;

  public FullScreenPagerActivity_ViewBinding(FullScreenPagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FullScreenPagerActivity_ViewBinding(final FullScreenPagerActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.rlFullClose, "field 'rlFullClose' and method 'onClick'");
    target.rlFullClose = Utils.castView(view, R.id.rlFullClose, "field 'rlFullClose'", RelativeLayout.class);
    rlFullCloseView = view;
    // Debounced, so repeated taps made before the first is handled close the screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tab_layout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tab_layout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    FullScreenPagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.rlFullClose = null;
    target.tab_layout = null;

    // Removing the listener drops the view's reference back to the activity.
    rlFullCloseView.setOnClickListener(null);
    rlFullCloseView = null;
  }
}
