/*
 * A RecyclerView adapter that fills each view_pager_item row with a PagerData title and desc. The
 * list passed to the constructor is the backing store itself, so setData and append change the
 * caller's list and then redraw every row with notifyDataSetChanged.
 */
package nortenix.dilf.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nortenix.dilf.R
import nortenix.dilf.domain.model.PagerData

class ExamplePagerAdapter(private val context: Context, private val data: ArrayList<PagerData> ) : RecyclerView.Adapter<ExamplePagerAdapter.ViewHolder>() {

    /**
     * Replaces all items; a null argument throws at !! after the list has already been cleared.
     */
    fun setData( data: List<PagerData>? ) {
        this.data.clear()
        this.data.addAll(data!!)
        notifyDataSetChanged()
    }
    fun append( data: List<PagerData>? ) {
        this.data.addAll(data!!)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate( R.layout.view_pager_item, parent, false)
        return ViewHolder( view )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind( data[position] )
    }

    override fun getItemCount(): Int = data.size


    class ViewHolder( itemView: View ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        private val title       = itemView.findViewById<TextView>(R.id.title)
        private val description = itemView.findViewById<TextView>(R.id.description)

        fun bind( item: PagerData? ) {
            // A null item leaves both text fields empty.
            title.text  = item?.title
            description.text  = item?.desc
        }
    }
}
