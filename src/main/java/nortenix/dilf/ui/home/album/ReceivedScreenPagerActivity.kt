package nortenix.dilf.ui.home.album

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

import nortenix.dilf.R
import nortenix.dilf.domain.model.Asset

/**
 * Full-screen pager over a received album's assets, opening at the tapped one, with dot tabs and
 * a close button: FullScreenPagerActivity's screen for an album's Asset list. The flag is the
 * remove flag its sibling viewers take (FullScreenImageActivity, VideoplayerActivity); a received
 * album's assets are not the viewer's, so its only caller passes false and no remove is offered.
 */
class ReceivedScreenPagerActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context, assets: ArrayList<Asset>, isRemove: Boolean, position: Int) {
            val intent = Intent(context, ReceivedScreenPagerActivity::class.java)
            intent.putExtra("images", assets)
            intent.putExtra("remove", isRemove)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_full_screen)

        @Suppress("UNCHECKED_CAST")
        val assets = intent.getSerializableExtra("images") as ArrayList<Asset>
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = AssetPagerAdapter(assets)
        pager.currentItem = intent.getIntExtra("position", 0)
        // Passing true rebuilds the dots whenever the adapter's data changes, one per page.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager, true)
        findViewById<RelativeLayout>(R.id.rlFullClose).setOnClickListener { finish() }
    }

    /**
     * One page per asset, loaded from its normal_url (a video's names its thumbnail).
     */
    private class AssetPagerAdapter(private val assets: ArrayList<Asset>) : PagerAdapter() {

        override fun getCount(): Int = assets.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = LayoutInflater.from(container.context).inflate(R.layout.pager_full_item, container, false)
            val imageView = itemView.findViewById<ImageView>(R.id.imageView)
            Glide.with(container.context).load(assets[position].normal_url).into(imageView)
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
