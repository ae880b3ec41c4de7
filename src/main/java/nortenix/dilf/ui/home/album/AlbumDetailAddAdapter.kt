/*
 * RecyclerView adapter for an album's assets with an extra add cell at position 0, which calls the
 * registered AlbumAddClickListener. Asset rows follow it, shifted by one. The item count is always
 * one more than the asset count, so an empty list still shows the add cell. Asset cells open a
 * video player or a full-screen image viewer with the asset id and the remove flag.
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
import nortenix.dilf.listener.AlbumAddClickListener
import nortenix.dilf.ui.home.detail.FullScreenImageActivity

class AlbumDetailAddAdapter(
  private var assetList: List<Asset> = emptyList()
) :
  RecyclerView.Adapter<AlbumDetailAddAdapter.AssetViewHolder>() {

  /**
   * Must be set through setOnItemSelected before the add cell is tapped; tapping earlier throws
   * UninitializedPropertyAccessException from the lateinit.
   */
  lateinit var itemClick: AlbumAddClickListener

  fun setOnItemSelected(itemClick: AlbumAddClickListener) {
    this.itemClick = itemClick
  }

  /**
   * Read when a cell is tapped, so changes take effect on bound rows without rebinding.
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
    // The first cell is the "add photo" button, assets follow it
    if (position == 0){
      // Loads the local add-photo drawable, replacing whatever thumbnail a recycled holder showed.
      Glide.with(holder.image)
        .applyDefaultRequestOptions(RequestOptions.bitmapTransform(RoundedCorners(20)))
        .load(R.drawable.ic_add_photo)
        .into(holder.image)

      // The add cell hides the cancel and play icons, which matters because a recycled asset-row
      // holder may arrive with them visible.
      holder.icCancel.visibility = View.GONE
      holder.videoPlay.visibility = View.GONE


      holder.root.setOnClickListener {
        itemClick.onAlbumClicked()
      }

    }else {

      // Positions are offset by the add cell: position 1 maps to assetList[0], and position 3 to
      // assetList[2].
      val asset = assetList[position - 1]

      Glide.with(holder.image)
        .applyDefaultRequestOptions(RequestOptions.bitmapTransform(RoundedCorners(20)))
        .load("${DConstants.image_path_url}${asset.thumb_path}")
        .into(holder.image)
      // Restores the cancel icon, which a holder last bound as the add cell has hidden.
      holder.icCancel.visibility = View.VISIBLE

      // The play badge is shown for videos and hidden otherwise, again because holders are reused
      // across rows.
      if (asset.asset_type == "video") {
        holder.videoPlay.visibility = View.VISIBLE

        holder.root.setOnClickListener {
          VideoplayerActivity.start(holder.itemView.context, asset.url, asset.id, isRemove)
        }
      } else {
        holder.videoPlay.visibility = View.GONE
        holder.root.setOnClickListener {
          // The full-size URL is image_path_url plus normal_path when normal_path is non-null and
          // non-empty; otherwise normal_url is passed unchanged.
          FullScreenImageActivity.start(
            holder.itemView.context,
            if (asset.normal_path != null && asset.normal_path != "") {
              "${DConstants.image_path_url}${asset.normal_path}"
            } else {
              asset.normal_url
            },
            isRemove,
            asset.id
          )
        }
      }
    }
  }

  fun setAssets(assetList: List<Asset>) {
    this.assetList = assetList
    notifyDataSetChanged()
  }

  fun getAssets(): List<Asset> {
    // Returns only the assets, without the add cell, so its size is getItemCount() minus one.
    return assetList
  }

  override fun getItemCount(): Int {
    // The extra 1 is the add cell, so three assets give four rows.
    return assetList.size + 1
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
