/*
 * Shows each Album as a row with its owner's username and picture, loaded through Glide. Data
 * arrives through the constructor or setAlbums, which replaces the whole list and redraws every
 * row, and getAlbums hands back that same list. A tap on a row passes its Album to the listener
 * registered with setOnAlbumClick, so that call must come before any row can be tapped.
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

import nortenix.dilf.DConstants
import nortenix.dilf.R
import nortenix.dilf.domain.model.Album
import nortenix.dilf.listener.AlbumClickListener

class ReceivedAlbumAdapter(private var albumList: List<Album> = emptyList()) :
    RecyclerView.Adapter<ReceivedAlbumAdapter.UserViewHolder>() {
    /**
     * Set only through setOnAlbumClick; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var albumClick: AlbumClickListener

    fun setOnAlbumClick(albumClick: AlbumClickListener) {
        this.albumClick = albumClick

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UserViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_wall_user_list, parent, false)


        return UserViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {

        val album = albumList[position]

        holder.name.text = album.user.username
        holder.image.visibility = (View.VISIBLE)
        // Prefer the server-hosted picture, fall back to the plain one, then to the placeholder
        var imgUrl = if (album.user.pic != null && !album.user.pic.equals("")) {
            if (album.user.pic_new!= null && !album.user.pic_new.equals(""))
                DConstants.image_path_url+album.user.pic_new
            else
                album.user.pic

        } else {
            R.drawable.ic_dilf_thumbnail_user
        }
        Glide.with(holder.image)
            .load(imgUrl)
            .into(holder.image)

        // Captures this row's album, but the listener itself is read when the tap happens, not at
        // bind time.
        holder.root.setOnClickListener { albumClick.onAlbumClicked(album) }

    }

    fun setAlbums(albumList: List<Album>) {
        this.albumList = albumList
        // Redraws every row, because which items changed is not worked out.
        notifyDataSetChanged()
    }

    fun getAlbums(): List<Album> {
        return albumList
    }

    override fun getItemCount(): Int {
        return albumList.size
    }

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.item_name)

        var image: ImageView = view.findViewById(R.id.item_image)
        var root: FrameLayout = view.findViewById(R.id.root)

    }
}
