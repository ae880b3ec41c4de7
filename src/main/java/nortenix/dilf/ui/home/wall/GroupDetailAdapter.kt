/*
 * RecyclerView adapter that lists users with their name and picture and forwards taps on a row to
 * a UserClickListener; replacing users redraws the whole list.
 */
package nortenix.dilf.ui.home.wall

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

class GroupDetailAdapter(private var userList: List<User> = emptyList()) :
        RecyclerView.Adapter<GroupDetailAdapter.UserViewHolder>() {

    /**
     * Must be set through setOnUserClick before a bound row is tapped, otherwise the lateinit
     * access throws.
     */
    lateinit var userClick: UserClickListener
    fun setOnUserClick(userClick: UserClickListener) {
        this.userClick = userClick
    }

    var users: List<User>
        get() {
            return userList
        }
        set(value) {
            userList = value
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder =
            UserViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_wall_user_list, parent, false
                    )
            )

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = userList[position]
        holder.name.text = user.username

        // Prefer the server-hosted picture, fall back to the plain one, then to the placeholder
        val url = if (user.pic != null && user.pic != "")
                if(user.pic_new != null && user.pic_new != ""){
                    "https://api.service.example/${user.pic_new}"
                }else
                    user.pic

            else
            R.drawable.ic_dilf_thumbnail_user

        Glide.with(holder.image)
                .load(url)
                .into(holder.image)

        // The listener is set again on each bind, so a recycled row reports the user now shown in
        // it.
        holder.root.setOnClickListener { userClick.onUserClicked(user) }
        holder.image.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int = userList.size


    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.item_name)
        var image: ImageView = view.findViewById(R.id.item_image)
        var root: FrameLayout = view.findViewById(R.id.root)
    }
}
