/*
 * Supplies full-size photo pages to a RecyclerView, inflating one pager_full_item view per Photo
 * and loading its image with Glide. The adapter keeps and mutates the very ArrayList passed to its
 * constructor, so setData and append also change the caller's list, then refresh every row.
 * Binding picks the image address by row position and shows a placeholder for later photos unless
 * isPro is set.
 */
package nortenix.dilf.ui.home.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nortenix.dilf.DConstants
import nortenix.dilf.R
import nortenix.dilf.domain.model.Photo

class ImagePagerAdapter(private val context: Context, private val data: ArrayList<Photo>, private val isPro: Boolean) : RecyclerView.Adapter<ImagePagerAdapter.ViewHolder>() {


    /**
     * Replaces the contents; a null argument throws at the !! after the list has already been
     * cleared.
     */
    fun setData(data: List<Photo>?) {
        this.data.clear()
        this.data.addAll(data!!)
        notifyDataSetChanged()
    }

    fun append(data: List<Photo>?) {
        this.data.addAll(data!!)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.pager_full_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], context, isPro)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: ImageView = itemView.findViewById(R.id.imageView)

        fun bind(item: Photo?, context: Context, isPro: Boolean) {
            // Row 0 loads normal_url as is; every other row joins image_path_url with normal_path.
            // Example: for a non-pro user row 1 loads the joined address and row 3 gets the
            // placeholder.
            var url = DConstants.image_path_url + item!!.normal_path
            if (position == 0) {
                url = item.normal_url
            }
            if (isPro) {
                Glide.with(context)
                        .load(url)
                        .into(imageView)
            } else if (position > 2) {
                // Non-pro users only see the first three photos
                imageView.setImageResource(R.drawable.premium_only_photo)
            } else {
                Glide.with(context)
                        .load(url)
                        .into(imageView)
            }
        }
    }
}
