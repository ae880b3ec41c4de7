/*
 * Requests the signed-in user's profile, fills the form from the UserEvent that answers it, and
 * then holds each picked value as a string field in the backend's form while the rows show it
 * through showChoices. Every picker row goes through onClick to a dialog whose choice lands in one
 * field via onChosen, after which showChoices redraws all rows. A photo tap records a slot and
 * starts the image selector, and the selector's callback uploads to that slot; later UserEvents
 * redraw the photos. Save sends one model built from the fields and text boxes and closes on the
 * UpdateEvent, while status changes go through a confirm dialog.
 */
package nortenix.dilf.ui.home.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.reginald.editspinner.EditSpinner;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageFileSelector;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nortenix.dilf.PartnerChooserActivity;
import nortenix.dilf.R;
import nortenix.dilf.data.remote.interactor.ProfileInteractor;
import nortenix.dilf.data.remote.interactor.UserInteractor;
import nortenix.dilf.domain.event.DisableEvent;
import nortenix.dilf.domain.event.ErrorEvent;
import nortenix.dilf.domain.event.PartnerSelectEvent;
import nortenix.dilf.domain.event.UpdateEvent;
import nortenix.dilf.domain.event.UserEvent;
import nortenix.dilf.domain.model.ChooserItem;
import nortenix.dilf.domain.model.Photo;
import nortenix.dilf.domain.model.ProfileUpdateModel;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.domain.model.UserCredentials;
import nortenix.dilf.ui.base.BaseActivityAK;
import nortenix.dilf.ui.splash.SplashActivity;
import nortenix.dilf.util.Attributes;
import nortenix.dilf.util.RxBus;
import nortenix.dilf.util.UtilitySharedPreferences;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Edits the signed-in user's profile. It loads the profile from the backend, saves every field
 * with one user/profile call, uploads and removes the profile and gallery photos, picks a partner
 * through PartnerChooserActivity, and disables or deletes the profile. Heights are kept in cm and
 * weights in lbs, as the backend stores them; the rows show the units pref "usemetricsystem" picks.
 */
public class EditProfileActivity extends BaseActivityAK {
    /**
     * DashboardActivity opens PrivateAlbums on this result code. It is also the request code, as
     * UserDetailActivity uses 67 for both.
     */
    private static final int RESULT_ALBUMS = 69;
    /**
     * Request code handed to the image selector; the selector receives every activity result
     * through onActivityResult and reports back through the callback set in initiatePicker.
     */
    private static final int REQUEST_SELECT_IMAGE = 2;

    /**
     * ButterKnife fills these fields in onCreate and nulls them in onDestroy; each id must exist
     * in activity_edit_profile with the declared type, or binding throws.
     */
    @BindView(R.id.etUsername)
    EditText etUsername;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etCity)
    EditText etCity;
    @BindView(R.id.etWhatIamLookingfor)
    EditText etWhatIamLookingfor;
    @BindView(R.id.etPartner)
    EditText etPartner;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.userPic)
    ImageView userPic;
    @BindView(R.id.bg_edit)
    ImageView bgEdit;
    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.image2)
    ImageView image2;
    @BindView(R.id.image3)
    ImageView image3;
    @BindView(R.id.image4)
    ImageView image4;
    @BindView(R.id.image5)
    ImageView image5;
    @BindView(R.id.image6)
    ImageView image6;
    @BindView(R.id.image2Cancel)
    ImageView image2Cancel;
    @BindView(R.id.image3Cancel)
    ImageView image3Cancel;
    @BindView(R.id.image4Cancel)
    ImageView image4Cancel;
    @BindView(R.id.image5Cancel)
    ImageView image5Cancel;
    @BindView(R.id.image6Cancel)
    ImageView image6Cancel;
    @BindView(R.id.tvSelectedCountry)
    TextView tvSelectedCountry;
    @BindView(R.id.llCountryPicker)
    LinearLayout llCountryPicker;
    @BindView(R.id.tvBirthday)
    TextView tvBirthday;
    @BindView(R.id.llBirthdayPicker)
    LinearLayout llBirthdayPicker;
    @BindView(R.id.tvHeight)
    TextView tvHeight;
    @BindView(R.id.tvHeightcm)
    TextView tvHeightcm;
    @BindView(R.id.llHeightPicker)
    LinearLayout llHeightPicker;
    @BindView(R.id.llHeightPickerft)
    LinearLayout llHeightPickerft;
    @BindView(R.id.llHeightPickercm)
    LinearLayout llHeightPickercm;
    @BindView(R.id.tvWeight)
    TextView tvWeight;
    @BindView(R.id.tvWeightkg)
    TextView tvWeightkg;
    @BindView(R.id.llWeightPicker)
    LinearLayout llWeightPicker;
    @BindView(R.id.llWeightPickerlbs)
    LinearLayout llWeightPickerlbs;
    @BindView(R.id.llWeightPickerkg)
    LinearLayout llWeightPickerkg;
    @BindView(R.id.tvBodyHair)
    TextView tvBodyHair;
    @BindView(R.id.llBodyHairPicker)
    LinearLayout llBodyHairPicker;
    @BindView(R.id.tvEthnicity)
    EditSpinner tvEthnicity;
    @BindView(R.id.llEthnicityPicker)
    LinearLayout llEthnicityPicker;
    @BindView(R.id.tvRelationship)
    TextView tvRelationship;
    @BindView(R.id.llRelationshipPicker)
    LinearLayout llRelationshipPicker;
    @BindView(R.id.etWhatIDo)
    EditText etWhatIDo;
    @BindView(R.id.etAboutMe)
    EditText etAboutMe;
    @BindView(R.id.tvPreferences)
    TextView tvPreferences;
    @BindView(R.id.llPreferencesPicker)
    LinearLayout llPreferencesPicker;
    @BindView(R.id.tvSafetyPractices)
    TextView tvSafetyPractices;
    @BindView(R.id.llSafetyPracticesPicker)
    LinearLayout llSafetyPracticesPicker;
    @BindView(R.id.tvIam)
    TextView tvIam;
    @BindView(R.id.llIAmPicker)
    LinearLayout llIAmPicker;
    @BindView(R.id.tvIamInto)
    TextView tvIamInto;
    @BindView(R.id.llIAmIntoPicker)
    LinearLayout llIAmIntoPicker;
    @BindView(R.id.tvIamOpento)
    TextView tvIamOpento;
    @BindView(R.id.llIAmOpenToPicker)
    LinearLayout llIAmOpenToPicker;
    @BindView(R.id.tvFetish)
    TextView tvFetish;
    @BindView(R.id.llFetish)
    LinearLayout llFetish;
    @BindView(R.id.etFacebook)
    EditText etFacebook;
    @BindView(R.id.etTwitter)
    EditText etTwitter;
    @BindView(R.id.etInstagram)
    EditText etInstagram;
    @BindView(R.id.etSnapchat)
    EditText etSnapchat;
    @BindView(R.id.etHomepage)
    EditText etHomepage;
    @BindView(R.id.etPsn)
    EditText etPsn;
    @BindView(R.id.etXboxLive)
    EditText etXboxLive;
    @BindView(R.id.etHotCigarmen)
    EditText etHotCigarmen;
    @BindView(R.id.etDaddyIssues)
    EditText etDaddyIssues;
    @BindView(R.id.etFullFetish)
    EditText etFullFetish;
    @BindView(R.id.tvDisableProfile)
    TextView tvDisableProfile;
    @BindView(R.id.tvDeleteProfile)
    TextView tvDeleteProfile;
    @BindView(R.id.btnAlbums)
    RelativeLayout btnAlbums;

    private Unbinder unbinder;
    /**
     * Holds the bus subscriptions from listenBus, all dropped together in onDestroy before the
     * views are unbound.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Created in initiatePicker before any photo can be tapped; every photo pick and its activity
     * result go through it.
     */
    private ImageFileSelector imageFileSelector;

    /**
     * Read once in onCreate. An absent token or auth is an empty string and an absent userId is
     * -1, and UserEvents are taken only when their user id equals userId.
     */
    private String token;
    private String auth;
    private int userId;
    /**
     * False when the pref is absent, so the feet and lbs rows show by default.
     */
    private boolean isMetricSystem;
    /**
     * The profile as last loaded. Its photos give the ids that gallery slots replace or remove.
     */
    private User user;
    /**
     * Stays false until the first UserEvent for userId arrives.
     */
    private boolean isProfileShown = false;
    /**
     * The status last sent to user/profile-status: after "deleted" the reply's dialog signs out.
     */
    private String requestedStatus;
    /**
     * 0 is the profile photo, 1 to 6 the gallery slots; -1 when no pick is pending.
     */
    private int pendingPhotoSlot = -1;

    /**
     * The picked values as the backend stores them: ids for attributes, joined with "," for the
     * multiple-choice ones; height in cm and weight in lbs; the country's name; partner by user id.
     */
    private String selectedCountry = "";
    private String birthYear = "";
    /**
     * Height and weight stay as the stored text; number parses them whenever a row or list needs
     * the figure.
     */
    private String bodyHeight = "";
    private String bodyWeight = "";
    private String bodyHair = "";
    private String ethnicity = "";
    private String relationship = "";
    /**
     * Multiple-choice fields: "3,7" holds two ids and "" holds none.
     */
    private String sexPreferences = "";
    private String safetyPractices = "";
    private String iam = "";
    private String iamInto = "";
    private String iamOpenTo = "";
    private String fetish = "";
    /**
     * Empty when no partner is set; the PartnerSelectEvent listener overwrites it with the chosen
     * user's id.
     */
    private String partnerId = "";

    public static void start(Context context) {
        // A null context starts nothing.
        if (context == null) return;
        Intent starter = new Intent(context, EditProfileActivity.class);
        context.startActivity(starter);
    }

    /**
     * The Albums button answers RESULT_ALBUMS, on which DashboardActivity opens PrivateAlbums.
     */
    public static void startActivityResult(Activity activity) {
        // With no activity nothing starts; otherwise the result returns to that activity's
        // onActivityResult under RESULT_ALBUMS as the request code.
        if (activity == null) return;
        Intent starter = new Intent(activity, EditProfileActivity.class);
        activity.startActivityForResult(starter, RESULT_ALBUMS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // The content view must be set before binding, because ButterKnife looks the views up in
        // it.
        unbinder = ButterKnife.bind(this);

        // All four are read once, so a changed pref reaches this screen only when it is opened
        // again.
        token = UtilitySharedPreferences.INSTANCE.defaultPrefs(this).getString("token", "");
        auth = UtilitySharedPreferences.INSTANCE.defaultPrefs(this).getString("auth", "");
        userId = UtilitySharedPreferences.INSTANCE.defaultPrefs(this).getInt("userId", -1);
        isMetricSystem = UtilitySharedPreferences.INSTANCE.defaultPrefs(this).getBoolean("usemetricsystem", false);

        // Only the rows of the chosen units show; both pick the same stored value.
        llHeightPickerft.setVisibility(isMetricSystem ? View.GONE : View.VISIBLE);
        llHeightPickercm.setVisibility(isMetricSystem ? View.VISIBLE : View.GONE);
        llWeightPickerlbs.setVisibility(isMetricSystem ? View.GONE : View.VISIBLE);
        llWeightPickerkg.setVisibility(isMetricSystem ? View.VISIBLE : View.GONE);

        // Ethnicity is picked from the chooser list like the other attributes, so its field only
        // shows the choice and a tap on it opens the list.
        tvEthnicity.setFocusable(false);
        tvEthnicity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditProfileActivity.this.onClick(llEthnicityPicker);
            }
        });

        // The binding wires the 18 rows and buttons; the photos and these three get onClick here.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditProfileActivity.this.onClick(view);
            }
        };
        // userPic and image1 to image6 start a pick, the cancel marks remove a photo, and the last
        // three change the status or leave for the albums, all through the onClick switch.
        for (View view : new View[]{userPic, image1, image2, image3, image4, image5, image6, image2Cancel,
                image3Cancel, image4Cancel, image5Cancel, image6Cancel, tvDisableProfile, tvDeleteProfile, btnAlbums}) {
            view.setOnClickListener(listener);
        }

        // The selector must exist before any photo view can be tapped, and the bus must be heard
        // before the profile request whose UserEvent fills the screen.
        initiatePicker();
        listenBus();

        // userId goes as a string; with no stored id it is "-1".
        UserInteractor.INSTANCE.getMyProfile(token, auth, "" + userId);
    }

    @Override
    protected void onDestroy() {
        // Subscriptions end before the views are unbound, so a late event cannot reach a nulled
        // field.
        subscriptions.unsubscribe();
        // unbind nulls every bound field and throws if called a second time; onDestroy calls it
        // once.
        unbinder.unbind();
        super.onDestroy();
    }

    private void listenBus() {
        // The loaded profile fills the screen once; later events for this user (after a photo
        // change) refresh the photos only, so unsaved edits stay.
        subscriptions.add(RxBus.INSTANCE.listen(UserEvent.class).subscribe(new Action1<UserEvent>() {
            @Override
            public void call(UserEvent userEvent) {
                // UserEvents for any other user are ignored and leave the form and user untouched.
                if (userEvent.getUser().getId() != userId) return;
                // user is replaced even after the form is filled, so the slot lookups in
                // uploadPhoto and removePhoto use the latest photo list.
                user = userEvent.getUser();
                if (!isProfileShown) {
                    isProfileShown = true;
                    showProfile(user);
                }
                // Photos are redrawn on every matching event, the first included.
                showPhotos(user);
            }
        }));

        // The saved profile becomes the stored "user" that the settings screens show.
        subscriptions.add(RxBus.INSTANCE.listen(UpdateEvent.class).subscribe(new Action1<UpdateEvent>() {
            @Override
            public void call(UpdateEvent updateEvent) {
                // Closes the spinner that saveProfile opened.
                hideProgress2();
                // commit writes synchronously, so the stored user is current before the screen
                // finishes.
                UtilitySharedPreferences.INSTANCE.defaultPrefs(EditProfileActivity.this).edit()
                        .putString("user", new Gson().toJson(updateEvent.getUser()))
                        .commit();
                // The screen closes only on a successful save; on an ErrorEvent it stays with the
                // edits in place.
                Toast.makeText(EditProfileActivity.this, "Profile updated", Toast.LENGTH_SHORT).show();
                finish();
            }
        }));

        subscriptions.add(RxBus.INSTANCE.listen(PartnerSelectEvent.class).subscribe(new Action1<PartnerSelectEvent>() {
            @Override
            public void call(PartnerSelectEvent partnerSelectEvent) {
                // Only the id is kept for saving, and the name is shown; neither is sent until
                // Save.
                partnerId = "" + partnerSelectEvent.getUser().getId();
                etPartner.setText(partnerSelectEvent.getUser().getUsername());
            }
        }));

        subscriptions.add(RxBus.INSTANCE.listen(DisableEvent.class).subscribe(new Action1<DisableEvent>() {
            @Override
            public void call(DisableEvent disableEvent) {
                // Shown for any DisableEvent, with the backend's success text.
                SweetAlertDialog dialog = new SweetAlertDialog(EditProfileActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Profile")
                        .setContentText(disableEvent.getDisableAccountResponse().getData().getSuccess());
                // The literal comes first, so a null requestedStatus (no request sent yet) just
                // skips sign-out; after "disabled" the dialog only closes.
                if ("deleted".equals(requestedStatus)) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            signOut();
                        }
                    });
                }
                dialog.show();
            }
        }));

        subscriptions.add(RxBus.INSTANCE.listen(ErrorEvent.class).subscribe(new Action1<ErrorEvent>() {
            @Override
            public void call(ErrorEvent errorEvent) {
                // Any failure closes the spinner, even when none was shown, and the message
                // appears in a long snackbar over the content.
                hideProgress2();
                Snackbar.make(findViewById(android.R.id.content), errorEvent.getErrorMessage(), Snackbar.LENGTH_LONG).show();
            }
        }));
    }

    private void showProfile(User user) {
        // A null value shows an empty box.
        etUsername.setText(user.getUsername());
        etEmail.setText(user.getEmail());
        etCity.setText(user.getCity());
        etWhatIamLookingfor.setText(user.getWhat_i_am_looking_for());
        etWhatIDo.setText(user.getWhatido());
        etAboutMe.setText(user.getAboutme());
        etFacebook.setText(user.getFacebook());
        etTwitter.setText(user.getTwitter());
        etInstagram.setText(user.getInstagram());
        etSnapchat.setText(user.getSnapchat());
        etHomepage.setText(user.getHomepage());
        etPsn.setText(user.getPsn());
        etXboxLive.setText(user.getXbox_live());
        etHotCigarmen.setText(user.getHotcigarmen());
        etDaddyIssues.setText(user.getDaddyissues());
        etFullFetish.setText(user.getFullfetish());

        // Null backend values become empty strings, so the later split, parse and isEmpty calls
        // get a string.
        selectedCountry = valueOf(user.getCountry());
        // A null birth year gives an empty year; any other becomes its text, as 1985 becomes
        // "1985".
        birthYear = user.getBirth_year() == null ? "" : "" + user.getBirth_year();
        bodyHeight = valueOf(user.getBody_height());
        bodyWeight = valueOf(user.getBody_weight());
        bodyHair = valueOf(user.getBody_hair());
        ethnicity = valueOf(user.getEthnicity());
        relationship = valueOf(user.getRelationship_status());
        // Lists become ","-joined ids, as ["3", "7"] becomes "3,7", the form the choosers and
        // saveProfile use.
        sexPreferences = joined(user.getSex_preferences());
        safetyPractices = joined(user.getSafety_practices());
        iam = joined(user.getIam());
        iamInto = joined(user.getIaminto());
        iamOpenTo = joined(user.getIamopento());
        fetish = joined(user.getFetish());

        partnerId = valueOf(user.getPartner_id());
        // Shows the partner's username, or nothing when the profile has no partner.
        etPartner.setText(user.getPartner() == null ? "" : user.getPartner().getUsername());

        // Draws every picker row from the fields just set.
        showChoices();
    }

    /**
     * The profile photo, and the gallery slots in the order of the user's photos. An empty slot
     * shows the add icon and no cancel mark.
     */
    private void showPhotos(User user) {
        // An empty or null pic falls back to the placeholder; both are cropped to a circle.
        if (!TextUtils.isEmpty(user.getPic())) {
            Glide.with(this).load(user.getPic()).circleCrop().into(userPic);
        } else {
            Glide.with(this).load(R.drawable.ic_dilf_thumbnail_user).circleCrop().into(userPic);
        }
        // images and cancels line up by index: cancels[i] belongs to images[i].
        ImageView[] images = {image1, image2, image3, image4, image5, image6};
        // image1 has no cancel mark, hence the null; its photo can be replaced but not removed
        // from this screen.
        ImageView[] cancels = {null, image2Cancel, image3Cancel, image4Cancel, image5Cancel, image6Cancel};
        List<Photo> photos = user.getPhotos() == null ? new ArrayList<Photo>() : user.getPhotos();
        for (int i = 0; i < images.length; i++) {
            // Slots fill from the front. With 3 photos, image1 to image3 show them, image2Cancel
            // and image3Cancel show, and image4 to image6 show the add icon; photos past the sixth
            // are not shown.
            boolean hasPhoto = i < photos.size();
            if (hasPhoto) {
                Glide.with(this).load(photos.get(i).getThumb_url()).into(images[i]);
            } else {
                // Clearing first stops a pending Glide load from overwriting the add icon set
                // next.
                Glide.with(this).clear(images[i]);
                images[i].setImageResource(R.drawable.ic_add_photo);
            }
            if (cancels[i] != null) cancels[i].setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
        }
    }

    private void showChoices() {
        tvSelectedCountry.setText(selectedCountry);
        tvBirthday.setText(birthYear);
        // Both unit rows come from one stored number: "180" shows 5'11" and 180 cm, "194" shows
        // 194 lbs and 88 kg, and an empty field leaves both blank.
        int cm = number(bodyHeight);
        tvHeight.setText(cm < 0 ? "" : feet(cm));
        tvHeightcm.setText(cm < 0 ? "" : cm + " cm");
        int lbs = number(bodyWeight);
        tvWeight.setText(lbs < 0 ? "" : lbs + " lbs");
        tvWeightkg.setText(lbs < 0 ? "" : kilograms(lbs) + " kg");
        tvBodyHair.setText(names(bodyHair));
        tvEthnicity.setText(names(ethnicity));
        tvRelationship.setText(names(relationship));
        tvPreferences.setText(names(sexPreferences));
        tvSafetyPractices.setText(names(safetyPractices));
        tvIam.setText(names(iam));
        tvIamInto.setText(names(iamInto));
        tvIamOpento.setText(names(iamOpenTo));
        tvFetish.setText(names(fetish));
    }

    @OnClick({R.id.etPartner, R.id.ivBack, R.id.tvSave, R.id.llCountryPicker, R.id.llBirthdayPicker,
            R.id.llHeightPickerft, R.id.llHeightPickercm, R.id.llWeightPickerlbs, R.id.llWeightPickerkg,
            R.id.llBodyHairPicker, R.id.llEthnicityPicker, R.id.llRelationshipPicker, R.id.llPreferencesPicker,
            R.id.llSafetyPracticesPicker, R.id.llIAmPicker, R.id.llIAmIntoPicker, R.id.llIAmOpenToPicker, R.id.llFetish})
    public void onClick(View view) {
        // ButterKnife's bound rows and the listeners set in onCreate both arrive here, so every
        // clickable view is handled by id in this one switch.
        switch (view.getId()) {
            case R.id.etPartner:
                // The choice comes back as a PartnerSelectEvent heard in listenBus, not as an
                // activity result.
                PartnerChooserActivity.start(this);
                break;
            case R.id.ivBack:
                // Leaves without saving.
                finish();
                break;
            case R.id.tvSave:
                hideKeyboard();
                saveProfile();
                break;
            case R.id.llCountryPicker:
                showSelectCountryDialog();
                break;
            case R.id.llBirthdayPicker:
                showBirthyearDialog();
                break;
            case R.id.llHeightPickerft:
                // The fourth argument is true for the fields that hold one value and false for
                // those that hold ","-joined ids.
                showChooser(view.getId(), "Height", heightItems(false), true, false);
                break;
            case R.id.llHeightPickercm:
                showChooser(view.getId(), "Height", heightItems(true), true, false);
                break;
            case R.id.llWeightPickerlbs:
                showChooser(view.getId(), "Weight", weightItems(false), true, false);
                break;
            case R.id.llWeightPickerkg:
                showChooser(view.getId(), "Weight", weightItems(true), true, false);
                break;
            case R.id.llBodyHairPicker:
                showChooser(view.getId(), "Body hair", attributeItems(R.array.body_hair, bodyHair), true, false);
                break;
            case R.id.llEthnicityPicker:
                showChooser(view.getId(), "Ethnicity", attributeItems(R.array.ethnicity, ethnicity), true, false);
                break;
            case R.id.llRelationshipPicker:
                showChooser(view.getId(), "Relationship", attributeItems(R.array.relationship_status, relationship), true, false);
                break;
            case R.id.llPreferencesPicker:
                // "nosex" cannot be chosen together with another preference.
                showChooser(view.getId(), "Sex preferences", attributeItems(R.array.sex_preferences, sexPreferences), false, true);
                break;
            case R.id.llSafetyPracticesPicker:
                showChooser(view.getId(), "Safety practices", attributeItems(R.array.safety_practices, safetyPractices), false, false);
                break;
            case R.id.llIAmPicker:
                showChooser(view.getId(), "I am", attributeItems(R.array.iam, iam), false, false);
                break;
            case R.id.llIAmIntoPicker:
                // The men I am into are of the same kinds as "I am".
                showChooser(view.getId(), "I am into", attributeItems(R.array.iam, iamInto), false, false);
                break;
            case R.id.llIAmOpenToPicker:
                showChooser(view.getId(), "I am open to", attributeItems(R.array.iam_open_to, iamOpenTo), false, false);
                break;
            case R.id.llFetish:
                showChooser(view.getId(), "Fetish", attributeItems(R.array.fetish, fetish), false, false);
                break;
            // A pick records its slot first; the upload happens later, in the selector's callback.
            case R.id.userPic:
                selectImage(0);
                break;
            case R.id.image1:
                selectImage(1);
                break;
            case R.id.image2:
                selectImage(2);
                break;
            case R.id.image3:
                selectImage(3);
                break;
            case R.id.image4:
                selectImage(4);
                break;
            case R.id.image5:
                selectImage(5);
                break;
            case R.id.image6:
                selectImage(6);
                break;
            // Slot numbers match the image numbers, and slot n maps to photos[n-1].
            case R.id.image2Cancel:
                removePhoto(2);
                break;
            case R.id.image3Cancel:
                removePhoto(3);
                break;
            case R.id.image4Cancel:
                removePhoto(4);
                break;
            case R.id.image5Cancel:
                removePhoto(5);
                break;
            case R.id.image6Cancel:
                removePhoto(6);
                break;
            // Both go through one confirm dialog; only the status string differs.
            case R.id.tvDisableProfile:
                confirmProfileStatus("disabled", "Disable profile", "Are you sure you want to disable your profile?");
                break;
            case R.id.tvDeleteProfile:
                confirmProfileStatus("deleted", "Delete profile", "Are you sure you want to delete your profile?");
                break;
            case R.id.btnAlbums:
                // Unsaved edits are dropped; the caller acts on this result code.
                setResult(RESULT_ALBUMS);
                finish();
                break;
        }
    }

    /**
     * Sends every field, so the backend stores the profile exactly as the screen shows it. A birth
     * year is sent only once there is one, because the backend refuses an empty one.
     */
    private void saveProfile() {
        // Text boxes are read at this moment; picker fields hold what the last Done or the load
        // left.
        ProfileUpdateModel profile = new ProfileUpdateModel();
        profile.setAuth(auth);
        profile.setUsername(etUsername.getText().toString());
        profile.setEmail(etEmail.getText().toString());
        profile.setCity(etCity.getText().toString());
        profile.setCountry(selectedCountry);
        if (!birthYear.isEmpty()) profile.setBirth_year(birthYear);
        profile.setBody_height(bodyHeight);
        profile.setBody_weight(bodyWeight);
        profile.setBody_hair(bodyHair);
        profile.setEthnicity(ethnicity);
        profile.setRelationship_status(relationship);
        // An empty partnerId goes as it is when no partner was loaded or picked.
        profile.setPartner_id(partnerId);
        profile.setWhat_i_am_looking_for(etWhatIamLookingfor.getText().toString());
        profile.setWhatido(etWhatIDo.getText().toString());
        profile.setAboutme(etAboutMe.getText().toString());
        profile.setSex_preferences(sexPreferences);
        profile.setSafety_practices(safetyPractices);
        profile.setIam(iam);
        profile.setIaminto(iamInto);
        profile.setIamopento(iamOpenTo);
        profile.setFetish(fetish);
        profile.setFacebook(etFacebook.getText().toString());
        profile.setTwitter(etTwitter.getText().toString());
        profile.setInstagram(etInstagram.getText().toString());
        profile.setSnapchat(etSnapchat.getText().toString());
        profile.setHomepage(etHomepage.getText().toString());
        profile.setPsn(etPsn.getText().toString());
        profile.setXbox_live(etXboxLive.getText().toString());
        profile.setHotcigarmen(etHotCigarmen.getText().toString());
        profile.setDaddyissues(etDaddyIssues.getText().toString());
        profile.setFullfetish(etFullFetish.getText().toString());

        // UpdateEvent or ErrorEvent closes it; ProfileInteractor publishes an ErrorEvent for
        // every failure.
        showProgress2();
        // The token travels beside the model, which carries auth.
        ProfileInteractor.INSTANCE.updateProfile(token, profile);
    }

    private void showSelectCountryDialog() {
        // The country's name is stored, as the backend's users hold it.
        final CountryPicker picker = CountryPicker.newInstance("Select Country");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                // The name replaces the stored country and showChoices redraws the rows; the
                // picker must be dismissed here.
                selectedCountry = name;
                showChoices();
                picker.dismiss();
            }
        });
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    }

    private void showBirthyearDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.select_birthyear_dialog, null);
        dialog.setTitle("Birth Year");
        dialog.setView(dialogView);

        // The wheel spans 1920 to 2000, as at registration; it starts at the stored year, else at 1990.
        final NumberPicker numberPicker = dialogView.findViewById(R.id.dialog_number_picker);
        numberPicker.setMaxValue(2000);
        numberPicker.setMinValue(1920);
        // A stored "1985" opens the wheel at 1985.
        numberPicker.setValue(birthYear.isEmpty() ? 1990 : Integer.parseInt(birthYear));
        // The wheel stops at 1920 and 2000 instead of wrapping round.
        numberPicker.setWrapSelectorWheel(false);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // OK stores the wheel's value as text; Cancel leaves birthYear as it was.
                birthYear = "" + numberPicker.getValue();
                showChoices();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.create().show();
    }

    /**
     * A list of ChooserItems in a dialog; Done stores the values of the selected items, joined
     * with ",", in the field the picker row stands for.
     */
    private void showChooser(final int pickerId, String title, List<ChooserItem> items, boolean isSingle, boolean noSex) {
        // The dialog's whole content is this one RecyclerView from dialog_chooser.
        RecyclerView rvChooser = (RecyclerView) getLayoutInflater().inflate(R.layout.dialog_chooser, null);
        rvChooser.setLayoutManager(new LinearLayoutManager(this));
        // isSingle and noSex go to RecyclerViewAdapter unchanged; the dialog itself only reads the
        // items' selected flags on Done.
        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(items, isSingle, noSex);
        rvChooser.setAdapter(adapter);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(rvChooser)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        List<String> values = new ArrayList<>();
                        // Done with nothing selected stores an empty string, which clears the
                        // field.
                        for (ChooserItem item : adapter.getItems()) {
                            if (item.isSelected()) values.add(item.getValue());
                        }
                        // pickerId names the row that opened the dialog, which tells onChosen
                        // which field to write.
                        onChosen(pickerId, TextUtils.join(",", values));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onChosen(int pickerId, String values) {
        switch (pickerId) {
            case R.id.llHeightPickerft:
            // Both unit rows write the same field, because every height item's value is in cm.
            case R.id.llHeightPickercm:
                bodyHeight = values;
                break;
            case R.id.llWeightPickerlbs:
            case R.id.llWeightPickerkg:
                bodyWeight = values;
                break;
            case R.id.llBodyHairPicker:
                bodyHair = values;
                break;
            case R.id.llEthnicityPicker:
                ethnicity = values;
                break;
            case R.id.llRelationshipPicker:
                relationship = values;
                break;
            case R.id.llPreferencesPicker:
                sexPreferences = values;
                break;
            case R.id.llSafetyPracticesPicker:
                safetyPractices = values;
                break;
            case R.id.llIAmPicker:
                iam = values;
                break;
            case R.id.llIAmIntoPicker:
                iamInto = values;
                break;
            case R.id.llIAmOpenToPicker:
                iamOpenTo = values;
                break;
            case R.id.llFetish:
                fetish = values;
                break;
        }
        // Redraws every row, so both unit rows and the chosen attribute show the new value.
        showChoices();
    }

    /**
     * The attribute ids of the array, shown by their names; those in the stored values start
     * selected.
     */
    private List<ChooserItem> attributeItems(int arrayId, String values) {
        // A stored "3,7" splits to ["3", "7"], so those two ids start selected.
        List<String> chosen = Arrays.asList(values.split(","));
        List<ChooserItem> items = new ArrayList<>();
        for (String id : getResources().getStringArray(arrayId)) {
            // Each id from the array is shown by the name Attributes gives it, and the id is what
            // Done stores.
            items.add(chooserItem(Attributes.INSTANCE.getNameWithId(id), id, chosen.contains(id)));
        }
        return items;
    }

    /**
     * Heights from 4'0" to 7'0" by the inch, or from 120 to 220 cm; the value is always in cm.
     */
    private List<ChooserItem> heightItems(boolean inCm) {
        List<ChooserItem> items = new ArrayList<>();
        if (inCm) {
            // 120 to 220 cm inclusive gives 101 rows; the one equal to the stored number is
            // selected.
            for (int cm = 120; cm <= 220; cm++) {
                items.add(chooserItem(cm + " cm", "" + cm, cm == number(bodyHeight)));
            }
        } else {
            // The stored height is parsed once; -1, with nothing stored, selects no row.
            int stored = number(bodyHeight);
            for (int inches = 48; inches <= 84; inches++) {
                // Each inch becomes the nearest cm: 48 in gives 122 cm and 84 in gives 213 cm.
                int cm = Math.round(inches * 2.54f);
                // Rows match by their feet label, not by cm, so a stored 181 cm (5'11") selects
                // the 71 in row, whose value is 180, and Done then stores 180. An inch turned into
                // cm and back gives the same inch, so at most one row matches.
                items.add(chooserItem(feet(cm), "" + cm, stored >= 0 && feet(cm).equals(feet(stored))));
            }
        }
        return items;
    }

    /**
     * Weights from 40 to 200 kg by the kilogram, or from 88 to 441 lbs by the pound; the value is
     * always in lbs.
     */
    private List<ChooserItem> weightItems(boolean inKg) {
        List<ChooserItem> items = new ArrayList<>();
        // A stored value that is not a number gives -1, which selects no row in either list.
        int stored = number(bodyWeight);
        if (inKg) {
            for (int kg = 40; kg <= 200; kg++) {
                // Each kg row stores its pound value: 40 kg gives 88 and 200 kg gives 441, the
                // same ends as the pound list. A stored 195 lbs rounds to 88 kg and so selects the
                // 88 kg row, whose value is 194.
                items.add(chooserItem(kg + " kg", "" + pounds(kg), stored >= 0 && kg == kilograms(stored)));
            }
        } else {
            for (int lbs = 88; lbs <= 441; lbs++) {
                // 354 rows, one per pound; only the row equal to the stored number is selected.
                items.add(chooserItem(lbs + " lbs", "" + lbs, lbs == stored));
            }
        }
        return items;
    }

    private static ChooserItem chooserItem(String text, String value, boolean selected) {
        ChooserItem item = new ChooserItem(text, value);
        item.setSelected(selected);
        return item;
    }

    /** 182 cm gives 6'0". */
    private static String feet(int cm) {
        // Rounds to whole inches before splitting, so 152 cm gives 60 in, shown as 5'0".
        int inches = Math.round(cm / 2.54f);
        return inches / 12 + "'" + inches % 12 + "\"";
    }

    /** 88 kg gives 194 lbs. */
    private static int pounds(int kg) {
        // Rounded to the nearest pound: 40 kg gives 88 and 200 kg gives 441.
        return Math.round(kg * 2.20462f);
    }

    private static int kilograms(int lbs) {
        // Rounds back the other way: 194 lbs gives 88 kg, and pounds(88) gives 194 again.
        return Math.round(lbs / 2.20462f);
    }

    /** The whole number a stored height or weight holds, or -1 for none (empty or "unset"). */
    private static int number(String value) {
        try {
            // trim lets " 180 " parse; empty text or a decimal such as "180.5" gives -1.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The display names of ","-joined attribute ids, joined with ", ". */
    private static String names(String values) {
        List<String> names = new ArrayList<>();
        // Empty pieces from "" or a doubled "," are skipped, so "3,,7" gives two names.
        for (String id : values.split(",")) {
            if (!id.isEmpty()) names.add(Attributes.INSTANCE.getNameWithId(id));
        }
        return TextUtils.join(", ", names);
    }

    private static String joined(List<String> values) {
        // A null list gives "", the same value as a field with nothing chosen.
        return values == null ? "" : TextUtils.join(",", values);
    }

    /**
     * Null becomes "", so the stored fields hold a string.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private void initiatePicker() {
        imageFileSelector = new ImageFileSelector(this);
        imageFileSelector.setQuality(100);
        imageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onError(ErrorResult error) {
                // A failed pick only toasts; pendingPhotoSlot stays as it was until the next
                // selectImage overwrites it.
                Toast.makeText(EditProfileActivity.this, "select image file error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String file) {
                if (!TextUtils.isEmpty(file)) {
                    // The picked file's path goes straight to uploadPhoto, which reads the slot
                    // recorded by selectImage.
                    uploadPhoto(new File(file));
                } else {
                    Toast.makeText(EditProfileActivity.this, "select image file error", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void selectImage(int slot) {
        pendingPhotoSlot = slot;
        // The selector starts its picker under REQUEST_SELECT_IMAGE, and the result comes back
        // through onActivityResult.
        imageFileSelector.selectImage(this, REQUEST_SELECT_IMAGE);
    }

    /**
     * The profile photo is replaced; a gallery slot that holds a photo has it replaced, and an
     * empty one adds a photo. The backend answers with the user, which redraws the photos.
     */
    private void uploadPhoto(File file) {
        // The type is guessed from the file name's extension; with no guess the part goes as
        // image/jpeg.
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType == null ? "image/jpeg" : mimeType), file);
        // The file goes as the multipart field "photo" under its own name.
        MultipartBody.Part photo = MultipartBody.Part.createFormData("photo", file.getName(), requestBody);

        List<Photo> photos = user == null || user.getPhotos() == null ? new ArrayList<Photo>() : user.getPhotos();
        // With 3 loaded photos: slot 0 replaces the profile photo, slot 2 replaces photos[1] by
        // its id, slot 5 adds a new photo, and -1, with no pick pending, sends nothing.
        if (pendingPhotoSlot == 0) {
            // The profile photo call carries no photo id; the gallery calls below do.
            UserInteractor.INSTANCE.updateProfilPhoto(token, auth, photo);
        } else if (pendingPhotoSlot > 0 && pendingPhotoSlot <= photos.size()) {
            UserInteractor.INSTANCE.updatePhoto(token, auth, "" + photos.get(pendingPhotoSlot - 1).getId(), photo);
        } else if (pendingPhotoSlot > 0) {
            UserInteractor.INSTANCE.addPhoto(token, auth, photo);
        }
        // Reset, so a later callback without a fresh pick uploads nothing.
        pendingPhotoSlot = -1;
    }

    private void removePhoto(int slot) {
        // A slot past the loaded photos has no photo to remove: with 3 photos slot 4 returns, and
        // slot 3 removes photos[2].
        if (user == null || user.getPhotos() == null || slot > user.getPhotos().size()) return;
        // Nothing is redrawn here; showPhotos runs again only on a later UserEvent.
        UserInteractor.INSTANCE.removePhoto(token, auth, "" + user.getPhotos().get(slot - 1).getId());
    }

    private void confirmProfileStatus(final String status, String title, String message) {
        // Nothing is sent unless Yes is pressed; No only closes the dialog.
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(title)
                .setContentText(message)
                .setConfirmText("Yes")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The status is recorded before the request, so the DisableEvent handler
                        // knows whether to sign out.
                        sweetAlertDialog.dismissWithAnimation();
                        requestedStatus = status;
                        UserInteractor.INSTANCE.setUserProfileStatus(token, auth, status);
                    }
                })
                .setCancelButton("No", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /** Signs out as the settings' logout does, and shows the start. */
    private void signOut() {
        // finishAffinity closes this screen and those below it in the task before the splash
        // starts afresh.
        UserCredentials.Companion.signOut(this);
        finishAffinity();
        startActivity(new Intent(this, SplashActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to the selector, whose callback set in
        // initiatePicker then gets the picked file or an error.
        imageFileSelector.onActivityResult(getApplicationContext(), requestCode, resultCode, data);
    }
}
