/*
 * Binds a list of media assets to grid cells, with each cell showing a rounded thumbnail that
 * Glide loads from DConstants.image_path_url followed by the asset's thumb_path. Video assets show
 * a play icon and open VideoplayerActivity with the full video URL, the asset id and the isRemove
 * flag. Every other asset opens ReceivedScreenPagerActivity with a copy of the whole list,
 * starting at the tapped position. setAssets swaps the backing list and redraws every row.
 */
package nortenix.dilf.ui.home.album

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import nortenix.dilf.DConstants
import nortenix.dilf.R
import nortenix.dilf.domain.model.Asset

class ReceivedFullAlbumDetailAdapter(
    private var assetList: List<Asset> = listOf()
) : RecyclerView.Adapter<ReceivedFullAlbumDetailAdapter.AssetViewHolder>() {

    /**
     * Read inside the click handler, so a value set through setRemoveAction applies to later taps
     * on rows that are already bound.
     */
    var isRemove = false
    fun setRemoveAction(remove: Boolean) {
        isRemove = remove
    }
    fun setAssets(assets: List<Asset>){

        this.assetList = assets
        Log.v("TAG",assets.toString())
        // A full refresh with no diffing, so every visible row is rebound.
        notifyDataSetChanged()
    }

    fun getAssets() : List<Asset> {
        return assetList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceivedFullAlbumDetailAdapter.AssetViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.rv_asset_item, parent, false)
        return AssetViewHolder(v)
    }

    override fun onBindViewHolder(holder: ReceivedFullAlbumDetailAdapter.AssetViewHolder, position: Int) {

        val asset = assetList[position]


        Glide.with(holder.image)
            .applyDefaultRequestOptions(RequestOptions.bitmapTransform(RoundedCorners(20)))
            .load("${DConstants.image_path_url}${asset.thumb_path}")
            .into(holder.image)



        // Only the exact string "video" matches; any other type, including null, takes the image
        // pager branch.
        if (asset.asset_type == "video") {
            holder.videoPlay.visibility = View.VISIBLE
            holder.root.setOnClickListener {
                VideoplayerActivity.start(holder.itemView.context, "${DConstants.image_path_url}${asset.path}", asset.id, isRemove)
            }
        } else {

            holder.videoPlay.visibility = View.GONE
            holder.root.setOnClickListener {
                // The position is captured when the row is bound, and the pager receives its own
                // ArrayList copy of the current list.
                ReceivedScreenPagerActivity.start(holder.itemView.context, ArrayList(assetList), false, position)
            }
        }
    }



    override fun getItemCount() = assetList.size

    class AssetViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val name: TextView = view.findViewById(R.id.item_name)
        var image: ImageView = view.findViewById(R.id.item_image)
        var videoPlay: ImageView = view.findViewById(R.id.icVideoPlay)
        var root: FrameLayout = view.findViewById(R.id.root)
        var icCancel: ImageView = view.findViewById(R.id.icCancel)
    }
}
