/*
 * Shows users as rows with name, avatar and an online marker, and passes taps to a listener set
 * through setOnUserClick, which must be set before the first tap. setUsers replaces the list and
 * redraws all rows. getUsers returns the list currently shown.
 */
package nortenix.dilf.ui.home.profile.settings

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
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.UserClickListener

class BlockedUsersAdapter(
    private var userList: List<User> = emptyList()
) :
    RecyclerView.Adapter<BlockedUsersAdapter.UserViewHolder>() {

    lateinit var userClick: UserClickListener

    fun setOnUserClick(userClick: UserClickListener) {
        this.userClick = userClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_wall_user_list,
            parent,
            false
        )
        return UserViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {

        val user = userList[position]
        holder.name.text = user.username
        // A null or empty pic always shows the placeholder, even when pic_new is set. Otherwise a
        // non-empty pic_new, prefixed with the backend's address, wins over pic.
        Glide.with(holder.image).load(
            if (user.pic == null || user.pic == "") R.drawable.ic_dilf_thumbnail_user
            else if (user.pic_new.isNullOrEmpty()) user.pic
            else DConstants.image_path_url + user.pic_new
        ).into(holder.image)

        // userClick is read at tap time, so a tap before setOnUserClick throws
        // UninitializedPropertyAccessException.
        holder.root.setOnClickListener {
            userClick.onUserClicked(user)
        }

        // The marker is visible in both branches and only its icon changes. A null status or any
        // value other than exactly "online" shows the offline icon, since equals on a null string
        // returns false.
        if (user.online_status.equals("online")) {
            holder.online.visibility = View.VISIBLE
            holder.online.setBackgroundResource(R.drawable.ic_online_dilf_icon)
        } else {
            holder.online.visibility = View.VISIBLE
            holder.online.setBackgroundResource(R.drawable.ic_offline_dilf_icon)
        }
    }

    fun setUsers(userList: List<User>) {
        this.userList = userList
        notifyDataSetChanged()
    }

    /**
     * Returns the list the adapter holds, which is the one last passed to setUsers or to the
     * constructor.
     */
    fun getUsers(): List<User> {
        return userList
    }


    override fun getItemCount(): Int = userList.size

    /**
     * The views are looked up once per inflated row and reused on every later bind of that holder.
     */
    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.item_name)
        var image = view.findViewById<ImageView>(R.id.item_image)
        val online = view.findViewById<TextView>(R.id.online)
        var root = view.findViewById<FrameLayout>(R.id.root)
    }

}
