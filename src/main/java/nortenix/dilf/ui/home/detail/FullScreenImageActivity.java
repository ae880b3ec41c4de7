/*
 * Shows a single image full screen in a zoomable view, optionally with an option button for
 * removing that photo. Callers open it through one of the start methods, which pass the image URL,
 * whether removal is offered and, in the four-argument form, the photo id. onCreate reads those
 * extras after ButterKnife binds the views. The option button opens a bottom sheet whose remove
 * item sends the stored id to AlbumInteractor and closes the screen.
 */
package nortenix.dilf.ui.home.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;

import nortenix.dilf.R;
import nortenix.dilf.data.remote.interactor.AlbumInteractor;
import nortenix.dilf.util.UtilitySharedPreferences;

import org.michaelbel.bottomsheet.BottomSheet;

public class FullScreenImageActivity extends AppCompatActivity {
    @BindView(R.id.rlFullClose)
    RelativeLayout rlFullClose;
    @BindView(R.id.rlOption)
    RelativeLayout rlOption;
    @BindView(R.id.image)
    ZoomageView zoomImage;
    /**
     * The photo id sent to the removal call; it is 0 when the activity was started without an id.
     */
    int photoId;

    int position;

    /**
     * Leaves out the id extra, so photoId becomes 0 in onCreate.
     */
    public static void start(Context context, String images, boolean remove) {
        Intent intent = new Intent(context, FullScreenImageActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("remove", remove);
        context.startActivity(intent);
    }

    public static void start(Context context, String images, boolean remove, int id) {
        Intent intent = new Intent(context, FullScreenImageActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("remove", remove);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        // Must run after setContentView, because it looks up the bound views in the inflated
        // layout.
        ButterKnife.bind(this);

        String image = getIntent().getStringExtra("images");
        boolean isRemove = getIntent().getBooleanExtra("remove", false);
        photoId = getIntent().getIntExtra("id", 0);
        // Glide loads the URL asynchronously into the zoomable view.
        Glide.with(this).load(image).into(zoomImage);

        // The remove option is offered only when the caller passed remove as true.
        if (!isRemove) {
            rlOption.setVisibility(View.GONE);
        } else {
            rlOption.setVisibility(View.VISIBLE);
        }
    }
    public void finishActivity() {
        finish();
    }

    @OnClick(R.id.rlFullClose)
    public void onClick() {
        finishActivity();
    }

    @OnClick(R.id.rlOption)
    public void optionClick() {
        sheet();

    }

    private void sheet() {
        // The order of the items sets the index passed to onClick: 0 is remove photo and 1 is
        // cancel.
        final int[] items = {R.string.remove_photo, R.string.dialog_cancel};
        final BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.setWindowDimming(80)
                .setTitleMultiline(true)
                .setBackgroundColor(Color.parseColor("#000000"))
                .setTitleTextColor(Color.parseColor("#8e8e8e"))
                .setItemTextColor(Color.parseColor("#ffffff"))
                .setCellHeight(200)
                .setFullWidth(true)
                .setDividers(true)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:
                                // Both credentials come from the default shared preferences and
                                // are empty strings when absent.
                                String auth = UtilitySharedPreferences.INSTANCE.defaultPrefs(FullScreenImageActivity.this).getString("auth", "");
                                String token = UtilitySharedPreferences.INSTANCE.defaultPrefs(FullScreenImageActivity.this).getString("token", "");

                                // The activity closes as soon as the call returns, without showing
                                // any result.
                                AlbumInteractor.INSTANCE.removePhoto(token, auth, photoId + "");
                                finish();
                                break;
                            case 1:
                                builder.dismiss();
                                break;
                        }
                    }
                });
        builder.show();
    }

}
