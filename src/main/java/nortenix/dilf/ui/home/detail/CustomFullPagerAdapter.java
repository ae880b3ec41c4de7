/*
 * Supplies the pages of a full-screen photo pager, one inflated image page per Photo.
 * instantiateItem builds a page, adds it to the container and returns the view as its key, which
 * isViewFromObject and destroyItem rely on. Each image URL is the configured base path plus the
 * photo's normal path. For non-pro users, pages after the third show a premium placeholder instead
 * of the photo.
 */
package nortenix.dilf.ui.home.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import nortenix.dilf.DConstants;
import nortenix.dilf.R;
import nortenix.dilf.domain.model.Photo;

class CustomFullPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    int mResources[] = {};
    boolean isFullScreen;

    ArrayList<Photo> images;
    boolean isPro;

    public CustomFullPagerAdapter(Context context, boolean isFullScreen, ArrayList<Photo> images, boolean isPro) {
        mContext = context;
        this.isFullScreen = isFullScreen;
        this.images = images;
        this.isPro = isPro;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own root view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_full_item, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        // Pro users get every photo loaded.
        if (isPro)
            Glide.with(mContext).load(DConstants.Companion.getImage_path_url() + images.get(position).getNormal_path()).into(imageView);
        else {
            // Non-pro users only see the first three photos
            if (position > 2) {
                // Example: with five photos, a non-pro user sees the photos at positions 0 to 2
                // and the placeholder at positions 3 and 4.
                imageView.setImageResource(R.drawable.premium_only_photo);
            } else {
                Glide.with(mContext).load(DConstants.Companion.getImage_path_url() + images.get(position).getNormal_path()).into(imageView);
            }
        }

        // The page must be added to the container here, because PagerAdapter does not add it.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts the key back to LinearLayout, so the root of pager_full_item must be a
        // LinearLayout.
        container.removeView((LinearLayout) object);


    }
}
