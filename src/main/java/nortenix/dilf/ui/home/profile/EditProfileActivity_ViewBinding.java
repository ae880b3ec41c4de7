/*
 * Binds the views of the profile-editing layout to fields of an EditProfileActivity and wires
 * eighteen of them to forward clicks to the activity's onClick. The constructor looks up each view
 * by resource id, casts it to the declared widget type and stores it on the activity. Clickable
 * views are also kept in this object's own fields so that unbind can later detach their listeners.
 * Construction must happen after the layout is in place, because every lookup is required. unbind
 * may be called once, after which the activity's bound view fields are null.
 */
package nortenix.dilf.ui.home.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.reginald.editspinner.EditSpinner;

import nortenix.dilf.R;

/**
 * Implements ButterKnife's Unbinder so the owner can release all bindings through one unbind call.
 */
public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private EditProfileActivity target;

  /**
   * Each of these fields holds a view that received a click listener. They exist so unbind can
   * reset that listener to null. Views bound without a listener have no matching field here.
   */
  private View etPartnerView;

  private View ivBackView;

  private View tvSaveView;

  private View llCountryPickerView;

  private View llBirthdayPickerView;

  private View llHeightPickerftView;

  private View llHeightPickercmView;

  private View llWeightPickerlbsView;

  private View llWeightPickerkgView;

  private View llBodyHairPickerView;

  private View llEthnicityPickerView;

  private View llRelationshipPickerView;

  private View llPreferencesPickerView;

  private View llSafetyPracticesPickerView;

  private View llIAmPickerView;

  private View llIAmIntoPickerView;

  private View llIAmOpenToPickerView;

  private View llFetishView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set. Otherwise the required lookups below throw.
   */
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view, so the bindings can be built against a view other than the window's
   * decor view. Each lookup passes the resource id and a quoted description. ButterKnife puts that
   * description into the exception message when the view is absent or has the wrong type.
   */
  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    // A scratch reference reused for each clickable view. The view is found as a plain View, cast
    // for the activity field, kept for unbind, and then given a listener.
    View view;
    // findRequiredViewAsType throws instead of returning null. A layout lacking this id therefore
    // fails at bind time rather than at first use in the activity.
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.etUsername, "field 'etUsername'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etCity = Utils.findRequiredViewAsType(source, R.id.etCity, "field 'etCity'", EditText.class);
    target.etWhatIamLookingfor = Utils.findRequiredViewAsType(source, R.id.etWhatIamLookingfor, "field 'etWhatIamLookingfor'", EditText.class);
    // Clickable views are looked up untyped first because the same View object must be both cast
    // into the activity field and stored in the matching ...View field below.
    view = Utils.findRequiredView(source, R.id.etPartner, "field 'etPartner' and method 'onClick'");
    // castView throws if the found view is not an EditText. The message names the etPartner field.
    target.etPartner = Utils.castView(view, R.id.etPartner, "field 'etPartner'", EditText.class);
    etPartnerView = view;
    // DebouncingOnClickListener ignores further debounced clicks until ButterKnife re-enables
    // clicking on a later main-thread pass. A quick double tap therefore reaches onClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view forwards to this same target.onClick. That method has to tell the
        // views apart by the view passed in, for example by its id.
        target.onClick(p0);
      }
    });
    // Follows the same find, cast, keep and listen sequence as etPartner. The later clickable
    // views repeat this pattern.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'onClick'");
    target.tvSave = Utils.castView(view, R.id.tvSave, "field 'tvSave'", TextView.class);
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound with findRequiredViewAsType get no listener and no ...View field. unbind only
    // nulls them on the activity.
    target.userPic = Utils.findRequiredViewAsType(source, R.id.userPic, "field 'userPic'", ImageView.class);
    target.bgEdit = Utils.findRequiredViewAsType(source, R.id.bg_edit, "field 'bgEdit'", ImageView.class);
    target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", ImageView.class);
    target.image2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'image2'", ImageView.class);
    target.image3 = Utils.findRequiredViewAsType(source, R.id.image3, "field 'image3'", ImageView.class);
    target.image4 = Utils.findRequiredViewAsType(source, R.id.image4, "field 'image4'", ImageView.class);
    target.image5 = Utils.findRequiredViewAsType(source, R.id.image5, "field 'image5'", ImageView.class);
    target.image6 = Utils.findRequiredViewAsType(source, R.id.image6, "field 'image6'", ImageView.class);
    target.image2Cancel = Utils.findRequiredViewAsType(source, R.id.image2Cancel, "field 'image2Cancel'", ImageView.class);
    target.image3Cancel = Utils.findRequiredViewAsType(source, R.id.image3Cancel, "field 'image3Cancel'", ImageView.class);
    target.image4Cancel = Utils.findRequiredViewAsType(source, R.id.image4Cancel, "field 'image4Cancel'", ImageView.class);
    target.image5Cancel = Utils.findRequiredViewAsType(source, R.id.image5Cancel, "field 'image5Cancel'", ImageView.class);
    target.image6Cancel = Utils.findRequiredViewAsType(source, R.id.image6Cancel, "field 'image6Cancel'", ImageView.class);
    target.tvSelectedCountry = Utils.findRequiredViewAsType(source, R.id.tvSelectedCountry, "field 'tvSelectedCountry'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llCountryPicker, "field 'llCountryPicker' and method 'onClick'");
    target.llCountryPicker = Utils.castView(view, R.id.llCountryPicker, "field 'llCountryPicker'", LinearLayout.class);
    llCountryPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tvBirthday, "field 'tvBirthday'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llBirthdayPicker, "field 'llBirthdayPicker' and method 'onClick'");
    target.llBirthdayPicker = Utils.castView(view, R.id.llBirthdayPicker, "field 'llBirthdayPicker'", LinearLayout.class);
    llBirthdayPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvHeight = Utils.findRequiredViewAsType(source, R.id.tvHeight, "field 'tvHeight'", TextView.class);
    target.tvHeightcm = Utils.findRequiredViewAsType(source, R.id.tvHeightcm, "field 'tvHeightcm'", TextView.class);
    // llHeightPicker is bound without a listener, while llHeightPickerft and llHeightPickercm
    // below each get one. The weight views follow the same split between llWeightPicker and its
    // lbs and kg views.
    target.llHeightPicker = Utils.findRequiredViewAsType(source, R.id.llHeightPicker, "field 'llHeightPicker'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.llHeightPickerft, "field 'llHeightPickerft' and method 'onClick'");
    target.llHeightPickerft = Utils.castView(view, R.id.llHeightPickerft, "field 'llHeightPickerft'", LinearLayout.class);
    llHeightPickerftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llHeightPickercm, "field 'llHeightPickercm' and method 'onClick'");
    target.llHeightPickercm = Utils.castView(view, R.id.llHeightPickercm, "field 'llHeightPickercm'", LinearLayout.class);
    llHeightPickercmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvWeight = Utils.findRequiredViewAsType(source, R.id.tvWeight, "field 'tvWeight'", TextView.class);
    target.tvWeightkg = Utils.findRequiredViewAsType(source, R.id.tvWeightkg, "field 'tvWeightkg'", TextView.class);
    target.llWeightPicker = Utils.findRequiredViewAsType(source, R.id.llWeightPicker, "field 'llWeightPicker'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.llWeightPickerlbs, "field 'llWeightPickerlbs' and method 'onClick'");
    target.llWeightPickerlbs = Utils.castView(view, R.id.llWeightPickerlbs, "field 'llWeightPickerlbs'", LinearLayout.class);
    llWeightPickerlbsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llWeightPickerkg, "field 'llWeightPickerkg' and method 'onClick'");
    target.llWeightPickerkg = Utils.castView(view, R.id.llWeightPickerkg, "field 'llWeightPickerkg'", LinearLayout.class);
    llWeightPickerkgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvBodyHair = Utils.findRequiredViewAsType(source, R.id.tvBodyHair, "field 'tvBodyHair'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llBodyHairPicker, "field 'llBodyHairPicker' and method 'onClick'");
    target.llBodyHairPicker = Utils.castView(view, R.id.llBodyHairPicker, "field 'llBodyHairPicker'", LinearLayout.class);
    llBodyHairPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tvEthnicity is cast to EditSpinner rather than TextView. The activity field must be able to
    // hold an EditSpinner, and the view with this id must be one, or the cast fails at bind time.
    target.tvEthnicity = Utils.findRequiredViewAsType(source, R.id.tvEthnicity, "field 'tvEthnicity'", EditSpinner.class);
    view = Utils.findRequiredView(source, R.id.llEthnicityPicker, "field 'llEthnicityPicker' and method 'onClick'");
    target.llEthnicityPicker = Utils.castView(view, R.id.llEthnicityPicker, "field 'llEthnicityPicker'", LinearLayout.class);
    llEthnicityPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvRelationship = Utils.findRequiredViewAsType(source, R.id.tvRelationship, "field 'tvRelationship'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llRelationshipPicker, "field 'llRelationshipPicker' and method 'onClick'");
    target.llRelationshipPicker = Utils.castView(view, R.id.llRelationshipPicker, "field 'llRelationshipPicker'", LinearLayout.class);
    llRelationshipPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etWhatIDo = Utils.findRequiredViewAsType(source, R.id.etWhatIDo, "field 'etWhatIDo'", EditText.class);
    target.etAboutMe = Utils.findRequiredViewAsType(source, R.id.etAboutMe, "field 'etAboutMe'", EditText.class);
    target.tvPreferences = Utils.findRequiredViewAsType(source, R.id.tvPreferences, "field 'tvPreferences'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llPreferencesPicker, "field 'llPreferencesPicker' and method 'onClick'");
    target.llPreferencesPicker = Utils.castView(view, R.id.llPreferencesPicker, "field 'llPreferencesPicker'", LinearLayout.class);
    llPreferencesPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSafetyPractices = Utils.findRequiredViewAsType(source, R.id.tvSafetyPractices, "field 'tvSafetyPractices'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llSafetyPracticesPicker, "field 'llSafetyPracticesPicker' and method 'onClick'");
    target.llSafetyPracticesPicker = Utils.castView(view, R.id.llSafetyPracticesPicker, "field 'llSafetyPracticesPicker'", LinearLayout.class);
    llSafetyPracticesPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvIam = Utils.findRequiredViewAsType(source, R.id.tvIam, "field 'tvIam'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llIAmPicker, "field 'llIAmPicker' and method 'onClick'");
    target.llIAmPicker = Utils.castView(view, R.id.llIAmPicker, "field 'llIAmPicker'", LinearLayout.class);
    llIAmPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvIamInto = Utils.findRequiredViewAsType(source, R.id.tvIamInto, "field 'tvIamInto'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llIAmIntoPicker, "field 'llIAmIntoPicker' and method 'onClick'");
    target.llIAmIntoPicker = Utils.castView(view, R.id.llIAmIntoPicker, "field 'llIAmIntoPicker'", LinearLayout.class);
    llIAmIntoPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvIamOpento = Utils.findRequiredViewAsType(source, R.id.tvIamOpento, "field 'tvIamOpento'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llIAmOpenToPicker, "field 'llIAmOpenToPicker' and method 'onClick'");
    target.llIAmOpenToPicker = Utils.castView(view, R.id.llIAmOpenToPicker, "field 'llIAmOpenToPicker'", LinearLayout.class);
    llIAmOpenToPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvFetish = Utils.findRequiredViewAsType(source, R.id.tvFetish, "field 'tvFetish'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llFetish, "field 'llFetish' and method 'onClick'");
    target.llFetish = Utils.castView(view, R.id.llFetish, "field 'llFetish'", LinearLayout.class);
    llFetishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining lookups are plain required views. This binding attaches no click handling to
    // them.
    target.etFacebook = Utils.findRequiredViewAsType(source, R.id.etFacebook, "field 'etFacebook'", EditText.class);
    target.etTwitter = Utils.findRequiredViewAsType(source, R.id.etTwitter, "field 'etTwitter'", EditText.class);
    target.etInstagram = Utils.findRequiredViewAsType(source, R.id.etInstagram, "field 'etInstagram'", EditText.class);
    target.etSnapchat = Utils.findRequiredViewAsType(source, R.id.etSnapchat, "field 'etSnapchat'", EditText.class);
    target.etHomepage = Utils.findRequiredViewAsType(source, R.id.etHomepage, "field 'etHomepage'", EditText.class);
    target.etPsn = Utils.findRequiredViewAsType(source, R.id.etPsn, "field 'etPsn'", EditText.class);
    target.etXboxLive = Utils.findRequiredViewAsType(source, R.id.etXboxLive, "field 'etXboxLive'", EditText.class);
    target.etHotCigarmen = Utils.findRequiredViewAsType(source, R.id.etHotCigarmen, "field 'etHotCigarmen'", EditText.class);
    target.etDaddyIssues = Utils.findRequiredViewAsType(source, R.id.etDaddyIssues, "field 'etDaddyIssues'", EditText.class);
    target.etFullFetish = Utils.findRequiredViewAsType(source, R.id.etFullFetish, "field 'etFullFetish'", EditText.class);
    target.tvDisableProfile = Utils.findRequiredViewAsType(source, R.id.tvDisableProfile, "field 'tvDisableProfile'", TextView.class);
    target.tvDeleteProfile = Utils.findRequiredViewAsType(source, R.id.tvDeleteProfile, "field 'tvDeleteProfile'", TextView.class);
    // btnAlbums is cast to RelativeLayout, so the view with this id must be a RelativeLayout or a
    // subclass.
    target.btnAlbums = Utils.findRequiredViewAsType(source, R.id.btnAlbums, "field 'btnAlbums'", RelativeLayout.class);
  }

  /**
   * Releases the bindings in a fixed order: detach the activity, null every view field set on it,
   * then remove the listeners this class installed.
   */
  @Override
  public void unbind() {
    // Copied to a local because the field is cleared before the view fields are reset through this
    // reference.
    EditProfileActivity target = this.target;
    // A repeated call finds target already null and throws. The owner must therefore call unbind
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to the view hierarchy. Activity code
    // that reads them after unbind will see null.
    target.etUsername = null;
    target.etEmail = null;
    target.etCity = null;
    target.etWhatIamLookingfor = null;
    target.etPartner = null;
    target.ivBack = null;
    target.tvSave = null;
    target.userPic = null;
    target.bgEdit = null;
    target.image1 = null;
    target.image2 = null;
    target.image3 = null;
    target.image4 = null;
    target.image5 = null;
    target.image6 = null;
    target.image2Cancel = null;
    target.image3Cancel = null;
    target.image4Cancel = null;
    target.image5Cancel = null;
    target.image6Cancel = null;
    target.tvSelectedCountry = null;
    target.llCountryPicker = null;
    target.tvBirthday = null;
    target.llBirthdayPicker = null;
    target.tvHeight = null;
    target.tvHeightcm = null;
    target.llHeightPicker = null;
    target.llHeightPickerft = null;
    target.llHeightPickercm = null;
    target.tvWeight = null;
    target.tvWeightkg = null;
    target.llWeightPicker = null;
    target.llWeightPickerlbs = null;
    target.llWeightPickerkg = null;
    target.tvBodyHair = null;
    target.llBodyHairPicker = null;
    target.tvEthnicity = null;
    target.llEthnicityPicker = null;
    target.tvRelationship = null;
    target.llRelationshipPicker = null;
    target.etWhatIDo = null;
    target.etAboutMe = null;
    target.tvPreferences = null;
    target.llPreferencesPicker = null;
    target.tvSafetyPractices = null;
    target.llSafetyPracticesPicker = null;
    target.tvIam = null;
    target.llIAmPicker = null;
    target.tvIamInto = null;
    target.llIAmIntoPicker = null;
    target.tvIamOpento = null;
    target.llIAmOpenToPicker = null;
    target.tvFetish = null;
    target.llFetish = null;
    target.etFacebook = null;
    target.etTwitter = null;
    target.etInstagram = null;
    target.etSnapchat = null;
    target.etHomepage = null;
    target.etPsn = null;
    target.etXboxLive = null;
    target.etHotCigarmen = null;
    target.etDaddyIssues = null;
    target.etFullFetish = null;
    target.tvDisableProfile = null;
    target.tvDeleteProfile = null;
    target.btnAlbums = null;

    // Each anonymous listener captures the activity. Setting the listener to null removes that
    // reference from the view before this class drops its own reference to the view.
    etPartnerView.setOnClickListener(null);
    etPartnerView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    llCountryPickerView.setOnClickListener(null);
    llCountryPickerView = null;
    llBirthdayPickerView.setOnClickListener(null);
    llBirthdayPickerView = null;
    llHeightPickerftView.setOnClickListener(null);
    llHeightPickerftView = null;
    llHeightPickercmView.setOnClickListener(null);
    llHeightPickercmView = null;
    llWeightPickerlbsView.setOnClickListener(null);
    llWeightPickerlbsView = null;
    llWeightPickerkgView.setOnClickListener(null);
    llWeightPickerkgView = null;
    llBodyHairPickerView.setOnClickListener(null);
    llBodyHairPickerView = null;
    llEthnicityPickerView.setOnClickListener(null);
    llEthnicityPickerView = null;
    llRelationshipPickerView.setOnClickListener(null);
    llRelationshipPickerView = null;
    llPreferencesPickerView.setOnClickListener(null);
    llPreferencesPickerView = null;
    llSafetyPracticesPickerView.setOnClickListener(null);
    llSafetyPracticesPickerView = null;
    llIAmPickerView.setOnClickListener(null);
    llIAmPickerView = null;
    llIAmIntoPickerView.setOnClickListener(null);
    llIAmIntoPickerView = null;
    llIAmOpenToPickerView.setOnClickListener(null);
    llIAmOpenToPickerView = null;
    llFetishView.setOnClickListener(null);
    llFetishView = null;
  }
}
