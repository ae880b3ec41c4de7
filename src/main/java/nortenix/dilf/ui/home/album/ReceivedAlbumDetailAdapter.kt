/*
 * Shows each Photo of an album as a row holding its normal_url image, loaded through Glide.
 * setPhotos replaces the list and redraws every row, and getPhotos returns the same list. A tap on
 * any row opens FullScreenPagerActivity with the whole photo list rather than only the tapped
 * photo.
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

import nortenix.dilf.R
import nortenix.dilf.domain.model.Photo
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.home.detail.FullScreenPagerActivity

class ReceivedAlbumDetailAdapter(private var photos: List<Photo> = emptyList()) :
    RecyclerView.Adapter<ReceivedAlbumDetailAdapter.UserViewHolder>() {
    lateinit var userClick: UserClickListener

    fun setOnUserClick(userClick: UserClickListener) {
        this.userClick = userClick

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UserViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_received_album_detail_row, parent, false)


        return UserViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {

        val photo = photos[position]

        Glide.with(holder.image)
            .load(photo.normal_url)
            .into(holder.image)

        // The cast needs the held list to be an ArrayList at runtime, or the tap throws
        // ClassCastException. The tapped position is not passed along.
        holder.root.setOnClickListener { FullScreenPagerActivity.start(holder.root.context, photos as ArrayList<Photo>, true) }

    }

    fun setPhotos(photos: List<Photo>) {
        this.photos = photos
        // Rows bound earlier also use the new list when tapped, because the click handler reads
        // the photos field at the moment it runs.
        notifyDataSetChanged()
    }

    fun getPhotos(): List<Photo> {
        return photos
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.item_name)

        var image: ImageView = view.findViewById(R.id.item_image)
        var root: FrameLayout = view.findViewById(R.id.root)

    }
}
