/*
 * Shows a list of groups, one row each, with the name's first letter upper-cased and some known
 * keys swapped for fixed labels. Assigning `users` swaps the list and redraws every row. A tapped
 * row hands its Group to the listener given in setOnItemSelected, which must be set before any
 * tap.
 */
package nortenix.dilf.ui.home.wall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import nortenix.dilf.R
import nortenix.dilf.domain.model.Group
import nortenix.dilf.listener.GroupClickListener

class GroupUserAdapter(private var userList: List<Group> = emptyList(), var showImage : Boolean) :
    RecyclerView.Adapter<GroupUserAdapter.UserViewHolder>() {

    /**
     * Used only by the row click handlers; a tap before setOnItemSelected throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemClick : GroupClickListener

    fun setOnItemSelected(itemClick: GroupClickListener) {
        this.itemClick = itemClick
    }

    /**
     * Every assignment rebinds all visible rows, since notifyDataSetChanged gives no hint of what
     * changed.
     */
    var users
        get() = userList
        set(value) {
            userList = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder =
        UserViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_group_user_list, parent,
                false
            )
        )

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = userList[position]


        val username = user.name

        // Only the first character is upper-cased, e.g. "daddy_bear" becomes "Daddy_bear"; null or
        // one-character names pass through unchanged.
        val usernameCapitalized = if (username != null && username.length > 1) {
            username.substring(0, 1).uppercase(Locale.getDefault()) + username.substring(1)
        } else {
            username
        }

        // The image is made visible only for the first row and only while showImage is true.
        if (position == 0 && showImage) {
            holder.image.visibility = View.VISIBLE
        }

        // Each check matches a substring of the lower-cased name and later matches overwrite
        // earlier ones, so "daddy_transgender" ends as "Trans".
        holder.name.text = usernameCapitalized
        // Known group keys are shown with their display names
        if (usernameCapitalized!!.lowercase(Locale.getDefault()).contains("guy_next")){
            holder.name.text = "Guy Next Door"
        }
        if (usernameCapitalized.lowercase(Locale.getDefault()).contains("daddy")){
            holder.name.text = "DADDIES"
        }
        if (usernameCapitalized.lowercase(Locale.getDefault()).contains("transgender")){
            holder.name.text = "Trans"
        }
        if (usernameCapitalized.lowercase(Locale.getDefault()).contains("cigarmen")){
            holder.name.text = "Cigar Men"
        }
        if (usernameCapitalized.lowercase(Locale.getDefault()).contains("nonbinary")){
            holder.name.text = "Non Binary"
        }
        if (usernameCapitalized.lowercase(Locale.getDefault()).contains("pipemen")){
            holder.name.text = "Pipe Men"
        }
        if (usernameCapitalized.lowercase(Locale.getDefault()).contains("smokingmen")){
            holder.name.text = "Smoking Men"
        }

        // The handler is set again on every bind, so a recycled row always reports the Group now
        // bound to it.
        holder.root.setOnClickListener {
            itemClick.onGroupClicked(user)
        }

    }

    override fun getItemCount() = userList.size

    /**
     * Looks up the row's views once so later binds can reuse them.
     */
    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        val name: TextView = view.findViewById(R.id.item_name)
        var image: ImageView = view.findViewById(R.id.item_image)
        var root: LinearLayout = view.findViewById(R.id.root)
    }
}
