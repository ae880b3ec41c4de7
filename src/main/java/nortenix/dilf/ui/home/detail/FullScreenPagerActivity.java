/*
 * Shows a list of photos in a full-screen swipeable pager with a tab strip of page indicators and
 * a close button. start passes the photos as a serializable list together with the pro flag.
 * onCreate reads them back, builds a CustomFullPagerAdapter and links the tab layout to the pager.
 * The last selected page is kept in position.
 */
package nortenix.dilf.ui.home.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import nortenix.dilf.R;
import nortenix.dilf.domain.model.Photo;

public class FullScreenPagerActivity extends AppCompatActivity {
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.rlFullClose)
    RelativeLayout rlFullClose;
    @BindView(R.id.tab_layout)
    TabLayout tab_layout;
    boolean isPro;

    int position;
    /**
     * The list travels as a Serializable extra, so the Photo objects must be serializable.
     */
    public static void start(Context context, ArrayList<Photo> images, boolean isPro) {
        Intent intent = new Intent(context, FullScreenPagerActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("isPro", isPro);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_full_screen);

        ButterKnife.bind(this);

        // The cast matches what start puts in, reading the extra back as the same ArrayList type.
        ArrayList<Photo> images = (ArrayList<Photo>) getIntent().getExtras().getSerializable("images");
        boolean isPro =getIntent().getExtras().getBoolean("isPro",false);
        // The pro flag decides whether the adapter shows real photos on pages after the third.
        CustomFullPagerAdapter mCustomPagerAdapter = new CustomFullPagerAdapter(this, true,images,isPro);
        pager.setAdapter(mCustomPagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

                // Records the current page in the activity's field.
                FullScreenPagerActivity.this.position = position;


            }

            @Override
            public void onPageScrollStateChanged(int state) {



            }
        });



        // position still holds its default of 0 here, so the pager opens on the first photo.
        pager.setCurrentItem(position);


        // The true argument makes the tabs rebuild when the adapter's data changes. The call must
        // come after setAdapter so the tabs match the pages.
        tab_layout.setupWithViewPager(pager, true);


    }
    public void finishActivity() {
        finish();
    }
    @OnClick(R.id.rlFullClose)
    public void onClick() {
        finishActivity();
    }

}
