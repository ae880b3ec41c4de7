/*
 * Binds PartnerChooserActivity's views to its fields by id and sends back-arrow clicks to its
 * onClick. The constructor looks up each required view under the source view and assigns it to the
 * activity. The ivBack view is kept in a field so that unbind can remove its click listener.
 * unbind nulls the fields, detaches that listener, and may run only once.
 */
package nortenix.dilf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PartnerChooserActivity_ViewBinding implements Unbinder {
	private PartnerChooserActivity target;

	private View ivBackView;

	public PartnerChooserActivity_ViewBinding(PartnerChooserActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public PartnerChooserActivity_ViewBinding(final PartnerChooserActivity target, View source) {
		this.target = target;

		View view;
		// The description names both the field and the method, so an error about a missing view
		// points at both uses of this id.
		view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
		target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
		ivBackView = view;
		// The debouncing listener filters out rapid repeat clicks before it calls target.onClick,
		// which finishes the activity.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick();
			}
		});
		target.etPartnerSearch = Utils.findRequiredViewAsType(source, R.id.etPartnerSearch, "field 'etPartnerSearch'", EditText.class);
		target.ivFilter = Utils.findRequiredViewAsType(source, R.id.ivFilter, "field 'ivFilter'", ImageView.class);
		target.cvSearch = Utils.findRequiredViewAsType(source, R.id.cvSearch, "field 'cvSearch'", CardView.class);
		target.rvPartnerList = Utils.findRequiredViewAsType(source, R.id.rvPartnerList, "field 'rvPartnerList'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		PartnerChooserActivity target = this.target;
		// Clearing target on the first unbind makes a second call throw instead of touching fields
		// that are already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ivBack = null;
		target.etPartnerSearch = null;
		target.ivFilter = null;
		target.cvSearch = null;
		target.rvPartnerList = null;

		// Removing the listener drops the reference to the activity that the anonymous listener
		// holds through the final target parameter.
		ivBackView.setOnClickListener(null);
		ivBackView = null;
	}
}
