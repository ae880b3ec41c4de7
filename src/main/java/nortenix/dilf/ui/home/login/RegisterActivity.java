/*
 * Second registration step: it collects a username, country, birth year and profile photo,
 * combines them with the email, password and token from the launching Intent, and sends them
 * through GuestInteractor.registerUser. The reply arrives asynchronously on RxBus. A RegisterEvent
 * stores the auth, chat, user id and user JSON in default shared preferences, updates the push
 * token, then clears the task and opens DashboardActivity, while an ErrorEvent shows its message
 * in a warning dialog. The photo comes from the camera or library through ImageFileSelector, or
 * from a crop result, once camera and storage permissions are granted.
 */
package nortenix.dilf.ui.home.login;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageFileSelector;
import com.theartofdev.edmodo.cropper.CropImage;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import nortenix.dilf.R;
import nortenix.dilf.data.remote.interactor.GuestInteractor;
import nortenix.dilf.data.remote.interactor.UserInteractor;
import nortenix.dilf.domain.event.ErrorEvent;
import nortenix.dilf.domain.event.RegisterEvent;
import nortenix.dilf.ui.base.BaseActivity;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.util.RxBus;
import nortenix.dilf.util.UtilitySharedPreferences;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.registerCountry)
    TextInputEditText registerCountry;
    @BindView(R.id.registerBirthyear)
    TextInputEditText registerBirthyear;

    @BindView(R.id.register_btn)
    LinearLayout registerBtn;

    @BindView(R.id.registerNameSurname)
    TextView registerNameSurname;

    @BindView(R.id.profileImage)
    CircleImageView profileImage;

    /**
     * Holds the picker's country code, not the displayed name; the empty string means no country
     * has been chosen, which attempRegister rejects.
     */
    String selectedCountry = "";
    /**
     * -1 means no year chosen; the dialog can only set values from 1920 to 2000.
     */
    int selectedBirthyear = -1;
    int selectedRunningArea = -1;

    /**
     * Stays null until a photo is picked, and selectImage resets it, so a cancelled new pick
     * counts as no photo.
     */
    private File selectedPhotoFile = null;

    private ImageFileSelector imageFileSelector;

    @BindView(R.id.registerUsername)
    TextInputEditText registerUsername;

    /**
     * Read from the intent extras in processIntent; both stay null when the activity starts
     * without extras.
     */
    String selectedEmail, selectedPassword;

    SweetAlertDialog pDialog;

    /**
     * Holds both RxBus subscriptions so onDestroy can drop them together and no event reaches a
     * destroyed activity.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    String facebookToken;

    @BindView(R.id.closeScreen)
    ImageView closeScreen;

    /**
     * The extra keys written here must match those read in processIntent.
     */
    public static void start(Context c, String email, String password, String fbToken) {
        Intent intent = new Intent(c, RegisterActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("fbToken", fbToken);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_2);

        ButterKnife.bind(this);

        closeScreen.setOnClickListener(this);

        registerBtn.setOnClickListener(this);


        // Reads the credentials before any click handler can start a registration.
        processIntent(getIntent());

        registerCountry.setOnClickListener(this);
        registerBirthyear.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        // Must run in onCreate, because onActivityResult calls imageFileSelector without a null
        // check.
        initiatePicker();

        subscriptions.add(RxBus.INSTANCE.listen(RegisterEvent.class).subscribe(new Action1<RegisterEvent>() {
            @Override
            public void call(RegisterEvent responseEvent) {
                try {

                    hideProgress2();

                    // Reads the stored "token" value and the current Firebase token; the push
                    // update is sent only when Firebase has a token.
                    String curToken = UtilitySharedPreferences.INSTANCE.defaultPrefs(RegisterActivity.this).getString("token", "");
                    String newToken = FirebaseInstanceId.getInstance().getToken();

                    if (newToken != null) {
                        UserInteractor.INSTANCE.updatePush(curToken, responseEvent.getRegisterData().getAuth(), newToken);
                    }

                    // The whole user object is stored as JSON under "user", next to its id stored
                    // on its own under "userId".
                    Gson gson = new Gson();
                    String userInfo = gson.toJson(responseEvent.getRegisterData().getUser());

                    // Each write uses commit, which is synchronous, so all values are on disk
                    // before the task is finished below.
                    UtilitySharedPreferences.INSTANCE.defaultPrefs(RegisterActivity.this).edit()
                            .putString("auth", responseEvent.getRegisterData().getAuth())
                            .commit();

                    UtilitySharedPreferences.INSTANCE.defaultPrefs(RegisterActivity.this).edit().putString("chat", responseEvent.getRegisterData().getChat()).commit();

                    UtilitySharedPreferences.INSTANCE.defaultPrefs(RegisterActivity.this).edit()
                            .putInt("userId", responseEvent.getRegisterData().getUser().getId())
                            .commit();

                    UtilitySharedPreferences.INSTANCE.defaultPrefs(RegisterActivity.this).edit()
                            .putString("user", userInfo)
                            .commit();

                    // finishAffinity closes every activity in this task below this one, so going
                    // back from the dashboard does not reach the login screens.
                    finishAffinity();
                    openHomeActivity();
                } catch (Exception ex) {
                    // Any exception in the steps above still leads to the dashboard, with
                    // whichever values were saved before it.
                    openHomeActivity();
                }
            }
        }));

        subscriptions.add(RxBus.INSTANCE.listen(ErrorEvent.class).subscribe(new Action1<ErrorEvent>() {
            @Override
            public void call(ErrorEvent errorEvent) {
                // Exceptions while showing the error are swallowed, so a failure here leaves the
                // screen as it was.
                try {
                    hideProgress2();
                    loginParamError(errorEvent.getErrorMessage());
                } catch (Exception ex) {

                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before the activity is torn down, so no later bus event touches its views.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled, so it stays up until hideProgress2 runs from one of the bus
     * handlers.
     */
    private void showProgress2() {
        pDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.DARK_STYLE = true;
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFFFFF"));
        pDialog.getProgressHelper().setRimColor(Color.parseColor("#000000"));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void hideProgress2() {
        pDialog.dismissWithAnimation();
    }


    /**
     * Clears the task before starting the dashboard, so the dashboard becomes the only activity
     * left in it.
     */
    private void openHomeActivity() {
        finishAffinity();
        Intent intent = new Intent(RegisterActivity.this, DashboardActivity.class);
        startActivity(intent);
    }

    private void initiatePicker() {
        imageFileSelector = new ImageFileSelector(this);
        // Output is square at the screen's width; for example, a 1080-pixel-wide display gives a
        // 1080 by 1080 image at quality 100.
        imageFileSelector.setQuality(100);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        defaultDisplay.getSize(outPoint);

        int screenWidth = outPoint.x;
        imageFileSelector.setOutPutImageSize(screenWidth, screenWidth);

        imageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onError(ErrorResult error) {
                // Only ErrorResult.error shows a toast; any other error value is ignored.
                switch (error) {
                    case error:
                        Toast.makeText(RegisterActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onSuccess(String file) {
                // An empty path means the selector returned no file, so the current photo is left
                // unchanged.
                if (!TextUtils.isEmpty(file)) {
                    selectedPhotoFile = new File(file);
                    Uri mFileUri = Uri.fromFile(new File(selectedPhotoFile.toString()));
                    profileImage.setImageURI(mFileUri);
                } else {
                    Toast.makeText(RegisterActivity.this, "select image file error", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Passes its state to the selector, so a pick that was still pending can finish after the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFileSelector != null) {
            imageFileSelector.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (imageFileSelector != null) {
            imageFileSelector.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful crop replaces the photo with the cropped file; a crop error only reads the
        // error and keeps the previous photo.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                selectedPhotoFile = new File(resultUri.getPath());
                profileImage.setImageURI(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
        // Every result also goes to the selector, which handles the request codes 1 and 2 used in
        // selectImage.
        imageFileSelector.onActivityResult(getApplicationContext(), requestCode, resultCode, data);
    }

    private void processIntent(Intent intent) {
        // A missing intent or missing extras leaves the email, password and token fields null.
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        selectedEmail = extras.getString("email");
        selectedPassword = extras.getString("password");
        facebookToken = extras.getString("fbToken");
    }

    /**
     * Empty on purpose: this screen shows progress with showProgress2 and hideProgress2 instead.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onClick(View v) {
        // Picker and photo actions hide the keyboard first, so the dialog is not covered by it.
        switch (v.getId()) {
            case R.id.registerBirthyear:
                hideKeyboard();
                showBirthyearDialog();
                break;

            case R.id.registerCountry:
                hideKeyboard();
                showSelectCountryDialog();
                break;

            case R.id.register_btn:
                attempRegister();
                break;

            case R.id.profileImage:
                hideKeyboard();
                permissionOperations();
                break;

            case R.id.closeScreen:
                onBackPressed();
                break;
        }
    }

    public void permissionOperations() {

        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionHandler permissionHandler = new PermissionHandler() {
            @Override
            public void onGranted() {
                selectImage();
            }
        };

        // selectImage runs only from onGranted; if either permission is denied, nothing further
        // happens here.
        Permissions.check(this, permissions, null, null, permissionHandler);

    }


    private void selectImage() {
        final String camera = getString(R.string.camera);
        final String library = getString(R.string.library);
        AlertDialog.Builder adb = new AlertDialog.Builder(RegisterActivity.this)
                .setAdapter(
                        new ArrayAdapter<>(
                                RegisterActivity.this, android.R.layout.simple_list_item_1,
                                new String[]{camera, library}),
                        new DialogInterface.OnClickListener() {
                            // Item 0 is the camera and item 1 the library, matching the order of
                            // the array above; 1 and 2 are the request codes the selector checks
                            // in onActivityResult.
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared before the new pick, so attempRegister cannot send an
                                // earlier photo if this one is cancelled.
                                selectedPhotoFile = null;
                                if (which == 0) {
                                    imageFileSelector.takePhoto(RegisterActivity.this, 1);
                                } else if (which == 1) {
                                    imageFileSelector.selectImage(RegisterActivity.this, 2);
                                }
                            }
                        });
        adb.create();
        adb.show();
    }

    private void showSelectCountryDialog() {
        final CountryPicker picker = CountryPicker.newInstance("Select Country");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                // The field shows the country name while the code is what gets sent at
                // registration.
                registerCountry.setText(name);
                selectedCountry = code;
                picker.dismiss();
            }
        });
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    }

    private void showBirthyearDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.select_birthyear_dialog, null);
        dialog.setTitle("Birth Year");
        dialog.setMessage("");
        dialog.setView(dialogView);

        final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.dialog_number_picker);
        // The range is 1920 to 2000, the wheel starts at 1990 and does not wrap, so scrolling
        // stops at both ends.
        numberPicker.setMaxValue(2000);
        numberPicker.setMinValue(1920);
        numberPicker.setValue(1990);
        numberPicker.setWrapSelectorWheel(false);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only OK stores the year; Cancel leaves the previous choice or -1 in place.
                selectedBirthyear = numberPicker.getValue();
                registerBirthyear.setText("" + numberPicker.getValue());
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }


    /**
     * Checks username, country, birth year and photo in that order; the first missing one shows a
     * dialog and stops the attempt, before any progress is shown.
     */
    private void attempRegister() {

        String frmUsername = registerUsername.getText().toString();

        if (frmUsername.isEmpty()) {
            loginParamError("The username field is empty");
            return;
        }

        if (selectedCountry.equals("")) {
            loginParamError("The selected country field is empty");
            return;
        }

        if (selectedBirthyear == -1) {
            loginParamError("The birth year field is empty");
            return;
        }

        if (selectedPhotoFile == null) {
            loginParamError("The profile photo field is empty");
            return;
        }

        hideKeyboard();

        showProgress2();

        // The content Uri is used only to look up the MIME type; the upload streams the File
        // itself.
        final Uri uri = getImageContentUri(RegisterActivity.this, selectedPhotoFile);

        // May be null when no Uri or MIME type is found, and it is passed to registerUser as it
        // is.
        MultipartBody.Part photoPart = prepareFilePart("photo", selectedPhotoFile, uri);

        String token = UtilitySharedPreferences.INSTANCE.defaultPrefs(this).getString("token", "");

        // The birth year is sent as text, for example 1990 becomes "1990".
        GuestInteractor.INSTANCE.registerUser(selectedEmail, selectedPassword, token, frmUsername, "" + selectedBirthyear, selectedCountry, facebookToken, photoPart);
    }


    /**
     * Returns null when the Uri or its MIME type is missing; otherwise it builds a form part named
     * partName whose body is the file's bytes, sent under the file's own name.
     */
    private MultipartBody.Part prepareFilePart(String partName, File file, Uri imgUri) {
        if (imgUri == null) {
            return null;
        }
        String mimeType = getContentResolver()
                .getType(imgUri);

        if (mimeType == null) {
            return null;
        }

        RequestBody requestBody =
                RequestBody.create(
                        MediaType.parse(mimeType),
                        file
                );

        return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);

    }


    private void routeToMainActivity() {
        startActivity(new Intent(RegisterActivity.this, DashboardActivity.class));
        finish();
    }


    /**
     * Looks for a MediaStore image row whose DATA column equals the file's absolute path and
     * builds its content Uri from the row id; for example, id 42 gives EXTERNAL_CONTENT_URI
     * followed by "/42". With no match it inserts a new row for an existing file and returns that
     * Uri, and returns null for a file that does not exist.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // The cursor is closed on both branches before returning.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows a warning dialog with one visible button labelled Ok; it is used both for form
     * validation and for server errors from the bus.
     */
    private void loginParamError(String message) {
        final SweetAlertDialog alertDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.WARNING_TYPE);

        alertDialog.setTitleText("Error")
                .setContentText(message)
                .setCancelButton("Ok", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        alertDialog.dismissWithAnimation();
                    }
                })
                .show();
        // The buttons are styled only after show, once the dialog's views exist; the positive
        // button is hidden, so the cancel button is the only way out.
        alertDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        alertDialog.getButton(SweetAlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(SweetAlertDialog.BUTTON_NEGATIVE).setBackgroundColor(getResources().getColor(R.color.gray3));
    }
}
