/*
 * Connects FullScreenImageActivity's bound fields to views found by id and routes clicks on the
 * close and option views to onClick and optionClick. ButterKnife.bind in the activity creates it
 * with the window's decor view as the search root. unbind reverses this wiring once, clearing the
 * fields and listeners, and throws if called again.
 */
package nortenix.dilf.ui.home.detail;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jsibbold.zoomage.ZoomageView;

import nortenix.dilf.R;

public class FullScreenImageActivity_ViewBinding implements Unbinder {
  private FullScreenImageActivity target;

  private View rlFullCloseView;

  private View rlOptionView;

  public FullScreenImageActivity_ViewBinding(FullScreenImageActivity target) {
    // Searches the whole window, so the ids must exist in the activity's content layout.
    this(target, target.getWindow().getDecorView());
  }

  public FullScreenImageActivity_ViewBinding(final FullScreenImageActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an error naming the field if the view is missing or has another type.
    target.zoomImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'zoomImage'", ZoomageView.class);
    view = Utils.findRequiredView(source, R.id.rlFullClose, "field 'rlFullClose' and method 'onClick'");
    target.rlFullClose = Utils.castView(view, R.id.rlFullClose, "field 'rlFullClose'", RelativeLayout.class);
    rlFullCloseView = view;
    // Uses a debouncing listener, which drops further clicks until the current one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlOption, "field 'rlOption' and method 'optionClick'");
    target.rlOption = Utils.castView(view, R.id.rlOption, "field 'rlOption'", RelativeLayout.class);
    rlOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionClick();
      }
    });
  }

  @Override
  public void unbind() {
    FullScreenImageActivity target = this.target;
    // A second unbind is rejected because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zoomImage = null;
    target.rlFullClose = null;
    target.rlOption = null;

    // Removing the listeners means the views no longer refer back to the activity.
    rlFullCloseView.setOnClickListener(null);
    rlFullCloseView = null;
    rlOptionView.setOnClickListener(null);
    rlOptionView = null;
  }
}
