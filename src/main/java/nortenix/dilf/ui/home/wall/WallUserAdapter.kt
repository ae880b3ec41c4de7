/*
 * Binds a list of possibly null users to wall grid cells, loading each picture with Glide and
 * marking whether the user is online. The owner supplies the data through setUsers, the click
 * listener through setOnItemSelected and the subscription flag through setUserPro, and
 * onBindViewHolder reads all three. Rows from index 100 on show a premium overlay, a blurred
 * picture and no status badge unless the flag is set. Tapping the overlay opens the subscription
 * screen.
 */
package nortenix.dilf.ui.home.wall

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import jp.wasabeef.glide.transformations.BlurTransformation

import nortenix.dilf.DConstants
import nortenix.dilf.R
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.ui.payment.SubscriptionActivity

class WallUserAdapter (private var userList: List<User?> = emptyList()) : RecyclerView.Adapter<WallUserAdapter.UserViewHolder>() {

    /**
     * Read on each bind, but setUserPro does not rebind, so a change shows only on rows bound
     * after it.
     */
    var isPro: Boolean = false
    /**
     * Must be set through setOnItemSelected before any non-null row is tapped, or the click
     * handler throws for an uninitialized property.
     */
    lateinit var itemClick: UserClickListener
    private var context: Context? = null

    fun setOnItemSelected(itemClick: UserClickListener) {
        this.itemClick = itemClick
    }

    fun setUsers(users: List<User?>) {
            // Replaces the list reference and redraws every row, since no per-item change is
            // computed.
            userList = users
            notifyDataSetChanged()
        }

    fun setUserPro(isPro: Boolean) {
        this.isPro = isPro
    }

    /**
     * Holds the views of one cell so a recycled cell does not look them up again.
     */
    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.item_name)
        val online: TextView = view.findViewById(R.id.online)
        var image: ImageView = view.findViewById(R.id.item_image)
        var root: FrameLayout = view.findViewById(R.id.root)
        var premium: RelativeLayout = view.findViewById(R.id.premium)
        var newUser: CardView = view.findViewById(R.id.newUser)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_wall_user_list, parent, false)
        context = parent.context
        return UserViewHolder(v)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // A null entry hides the image and clears the name, badge and listener a recycled holder
        // may still show.
        val item = userList[position] ?: run {
            holder.image.visibility = View.GONE
            holder.name.text = ""
            holder.online.visibility = View.GONE
            holder.root.setOnClickListener(null)
            return
        }

        holder.image.visibility = View.VISIBLE
        holder.name.text = item.username
        // Typed Any because Glide accepts either this drawable resource id or a URL string. It
        // stays the placeholder when the user has no picture.
        var imageUrl: Any = R.drawable.ic_dilf_thumbnail_user

        // The new picture path only applies when the user has a picture at all
        if (!item.pic.isNullOrEmpty()) {
            // For example, pic "a.jpg" with no pic_new loads "a.jpg" as it is, while a non-empty
            // pic_new is appended to the image base URL and used instead.
            imageUrl = if (item.pic_new.isNullOrEmpty()) {
                item.pic!!
            } else {
                DConstants.image_path_url + item.pic_new
            }
        }

        holder.root.setOnClickListener {
            itemClick.onUserClicked(item)
        }

        // Any status other than the exact string "online", null included, shows the offline icon.
        if (item.online_status == "online") {

            holder.online.visibility = View.VISIBLE
            holder.online.setBackgroundResource(R.drawable.ic_online_dilf_icon);
        } else {
            holder.online.visibility = View.VISIBLE
            holder.online.setBackgroundResource(R.drawable.ic_offline_dilf_icon);
        }

        // Users beyond the first 100 are locked for non-pro users
        if (position > 99) {

            if (isPro) {
                holder.premium.visibility = View.GONE
            } else {
                holder.premium.visibility = View.VISIBLE
            }
        } else {
            holder.premium.visibility = View.GONE
        }

        // The lock decision above drives the picture: locked rows get a blurred load, and their
        // status badge, made visible just before, is hidden again.
        if (holder.premium.visibility == View.VISIBLE) {
            Glide.with(holder.image)
                .load(imageUrl)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                .into(holder.image)

            holder.online.visibility = View.GONE

        } else {
            Glide.with(holder.image).load(imageUrl).into(holder.image)
        }

        // Set on every bind, but it only receives taps while the overlay is visible.
        holder.premium.setOnClickListener {
            SubscriptionActivity.start(holder.itemView.context)
        }

    }

    /**
     * Null entries are counted too, so each one gets its own blank row.
     */
    override fun getItemCount() = userList.size

}
