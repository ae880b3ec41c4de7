/*
 * Binds RegisterActivity's view fields to views found by id, and clears them again. A constructor
 * looks up each required view under a source view and assigns it to the matching field on the
 * activity. With no source given, it searches the window's decor view. unbind sets those fields to
 * null and drops the activity, so each binding can be cleared only once.
 */
package nortenix.dilf.ui.home.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import nortenix.dilf.R;

/**
 * Wires RegisterActivity's annotated fields by view id. It sets no listeners: the activity
 * attaches its own click listener to the views it needs after binding.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; a second unbind relies on this to detect that it was already
   * cleared.
   */
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // The decor view spans the whole window, so the activity's content view must already be set
    // when this runs, or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Throws if an id is missing from the layout or its view has another type.
    target.registerCountry = Utils.findRequiredViewAsType(source, R.id.registerCountry, "field 'registerCountry'", TextInputEditText.class);
    target.registerBirthyear = Utils.findRequiredViewAsType(source, R.id.registerBirthyear, "field 'registerBirthyear'", TextInputEditText.class);
    target.registerBtn = Utils.findRequiredViewAsType(source, R.id.register_btn, "field 'registerBtn'", LinearLayout.class);
    target.registerNameSurname = Utils.findRequiredViewAsType(source, R.id.registerNameSurname, "field 'registerNameSurname'", TextView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", CircleImageView.class);
    target.registerUsername = Utils.findRequiredViewAsType(source, R.id.registerUsername, "field 'registerUsername'", TextInputEditText.class);
    target.closeScreen = Utils.findRequiredViewAsType(source, R.id.closeScreen, "field 'closeScreen'", ImageView.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding stops referring to the activity.
    this.target = null;

    // Afterwards the activity no longer holds these views, and any later read of them finds null.
    target.registerCountry = null;
    target.registerBirthyear = null;
    target.registerBtn = null;
    target.registerNameSurname = null;
    target.profileImage = null;
    target.registerUsername = null;
    target.closeScreen = null;
  }
}
