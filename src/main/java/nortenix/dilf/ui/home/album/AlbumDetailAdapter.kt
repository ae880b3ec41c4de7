/*
 * RecyclerView adapter showing an album's assets as rounded thumbnails, each with a cancel icon
 * and, for videos, a play badge. Tapping a cell opens either a video player or a full-screen image
 * viewer, passing the asset id and the current remove flag. setAssets replaces the list as a whole
 * and rebinds every row.
 */
package nortenix.dilf.ui.home.album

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
import nortenix.dilf.ui.home.detail.FullScreenImageActivity

class AlbumDetailAdapter(
  private var assetList: List<Asset> = emptyList()
) :
  RecyclerView.Adapter<AlbumDetailAdapter.AssetViewHolder>() {

  /**
   * Read inside the click lambdas at tap time, not at bind time, so setRemoveAction affects rows
   * already bound without a rebind.
   */
  var isRemove: Boolean = false
  fun setRemoveAction(remove: Boolean) {
    this.isRemove = remove
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_asset_item, parent, false)
    return AssetViewHolder(view)
  }

  override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {

    val asset = assetList[position]

    // The URL is DConstants.image_path_url followed by thumb_path, and RoundedCorners(20) rounds
    // each corner by 20 pixels.
    Glide.with(holder.image)
      .applyDefaultRequestOptions(RequestOptions.bitmapTransform(RoundedCorners(20)))
      .load("${DConstants.image_path_url}${asset.thumb_path}")
      .into(holder.image)
    holder.icCancel.visibility = View.VISIBLE

    // Play-icon visibility is set in both branches because recycled holders keep the state of
    // their previous asset.
    if (asset.asset_type == "video") {
      holder.videoPlay.visibility = View.VISIBLE
      holder.root.setOnClickListener {
        VideoplayerActivity.start(holder.itemView.context, asset.url, asset.id, isRemove)
      }
    } else {
      holder.videoPlay.visibility = View.GONE
      holder.root.setOnClickListener {
        // Uses image_path_url plus normal_path when normal_path is non-null and non-empty;
        // otherwise normal_url is passed as is, so a normal_path of "" picks normal_url.
        FullScreenImageActivity.start(
          holder.itemView.context, if (asset.normal_path != null && asset.normal_path != "") {
            "${DConstants.image_path_url}${asset.normal_path}"
          } else {
            asset.normal_url
          }, isRemove, asset.id
        )
      }
    }
  }

  fun setAssets(assetList: List<Asset>) {
    this.assetList = assetList
    // Every row is rebound, since no diff is computed between the old and new lists.
    notifyDataSetChanged()
  }

  fun getAssets(): List<Asset> {
    return assetList
  }

  override fun getItemCount(): Int {
    return assetList.size
  }

  class AssetViewHolder(
    view: View
  ) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById<TextView>(R.id.item_name)
    var image: ImageView = view.findViewById<ImageView>(R.id.item_image)
    var videoPlay: ImageView = view.findViewById<ImageView>(R.id.icVideoPlay)
    var root: FrameLayout = view.findViewById<FrameLayout>(R.id.root)
    var icCancel: ImageView = view.findViewById<ImageView>(R.id.icCancel)
  }
}
