/*
 * Binds IncomingCallActivity's two text views to its fields by id, and clears those fields again
 * on unbind. The one-argument constructor looks the views up under the activity's decor view.
 */
package nortenix.dilf;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class IncomingCallActivity_ViewBinding implements Unbinder {
	private IncomingCallActivity target;

	public IncomingCallActivity_ViewBinding(IncomingCallActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public IncomingCallActivity_ViewBinding(IncomingCallActivity target, View source) {
		this.target = target;

		target.incomingCallText = Utils.findRequiredViewAsType(source, R.id.incomingCallText, "field 'incomingCallText'", TextView.class);
		target.incomingCallDescription = Utils.findRequiredViewAsType(source, R.id.incomingCallDescription, "field 'incomingCallDescription'", TextView.class);
	}

	@Override
	public void unbind() {
		IncomingCallActivity target = this.target;
		// Nulling target on the first call makes any later call throw, so the bindings are
		// released exactly once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.incomingCallText = null;
		target.incomingCallDescription = null;
	}
}
