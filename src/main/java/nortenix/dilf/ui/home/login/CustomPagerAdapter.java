/*
 * Supplies the pages of a ViewPager, each one a pager_item view showing the title and description
 * found at the same index of two parallel string lists. The page count comes from the titles list
 * alone, so the descriptions list needs at least as many entries. The inflated view is itself the
 * page key, which both isViewFromObject and destroyItem rely on.
 */
package nortenix.dilf.ui.home.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import nortenix.dilf.R;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    List<String> mTexts;
    List<String> descs;

    public CustomPagerAdapter(Context context, List<String> texts, List<String> descs) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTexts = texts;
        this.descs = descs;
    }

    @Override
    public int getCount() {
        return mTexts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A reference comparison is enough because instantiateItem returns the page view itself as
        // the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without attaching it, then added explicitly below, because this
        // adapter must attach the page to the container itself.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        TextView textView = (TextView) itemView.findViewById(R.id.title);
        TextView descriptionView = (TextView) itemView.findViewById(R.id.description);

        textView.setText(mTexts.get(position));

        // Example: with 3 titles and 2 descriptions, the page at position 2 throws
        // IndexOutOfBoundsException here.
        descriptionView.setText(descs.get(position));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires each page's root view to be a LinearLayout; any other root throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }
}
