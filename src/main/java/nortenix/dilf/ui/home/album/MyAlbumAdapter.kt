package nortenix.dilf.ui.home.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nortenix.dilf.R
import nortenix.dilf.domain.model.Album
import nortenix.dilf.listener.AlbumClickListener

/**
 * One tile per album, labelled with the album's name. An album carries no cover picture, so every
 * tile shows the album drawable. A tap hands the album to the listener.
 */
class MyAlbumAdapter(private val albumList: List<Album>) :
    RecyclerView.Adapter<MyAlbumAdapter.AlbumViewHolder>() {

    /**
     * Must be set through setOnAlbumSelected before any tile is tapped.
     */
    lateinit var albumClick: AlbumClickListener

    fun setOnAlbumSelected(albumClick: AlbumClickListener) {
        this.albumClick = albumClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_received_album_detail_row, parent, false)
        return AlbumViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val album = albumList[position]
        holder.name.text = album.name
        holder.image.setImageResource(R.drawable.ic_album)
        holder.root.setOnClickListener { albumClick.onAlbumClicked(album) }
    }

    override fun getItemCount(): Int {
        return albumList.size
    }

    class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.item_name)
        val image: ImageView = view.findViewById(R.id.item_image)
        val root: FrameLayout = view.findViewById(R.id.root)
    }
}
