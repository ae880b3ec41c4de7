/*
 * Lists users, showing each username and profile picture loaded by Glide, and reports a tapped row
 * to the registered UserClickListener. Assigning users replaces the backing list and refreshes
 * every row.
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
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.UserClickListener

class SharedAlbumAdapter(
    private var userList: List<User> = listOf()
) : RecyclerView.Adapter<SharedAlbumAdapter.UserViewHolder>() {

    /**
     * It is lateinit and read only inside the click handler, so setOnUserClick must run before the
     * first tap or the tap throws UninitializedPropertyAccessException.
     */
    lateinit var userClick: UserClickListener

    fun setOnUserClick(userClick: UserClickListener) {
        this.userClick = userClick
    }

    /**
     * This property wraps the same list as the constructor argument, so reading it returns
     * whatever was last assigned or passed in.
     */
    var users: List<User>
        get() = userList
        set(value) {
            this.userList = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_wall_user_list, parent, false)
        return UserViewHolder(v)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {

        val user = userList[position]

        holder.name.text = user.username
        // Glide ties the load to the image view, so a recycled row cancels its earlier request
        // before loading the new picture.
        Glide.with(holder.image).load(user.pic).into(holder.image)

        holder.root.setOnClickListener {
            userClick.onUserClicked(user)
        }
    }

    override fun getItemCount() = userList.size

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val name: TextView = view.findViewById(R.id.item_name)
        var image: ImageView = view.findViewById(R.id.item_image)
        var root: FrameLayout = view.findViewById(R.id.root)
    }
}
