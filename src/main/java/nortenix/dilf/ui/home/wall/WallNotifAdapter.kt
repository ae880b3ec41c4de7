/*
 * Shows wall notifications. Each row holds the message, the time since it was created, the
 * author's picture and, for two notification types, an icon and a tap action. setNotif swaps the
 * whole list and redraws every row. onBindViewHolder resets the icon and the tap action for the
 * other types, so a recycled row keeps nothing from its last item. Both listeners are lateinit and
 * must be set before a matching row is tapped.
 */
package nortenix.dilf.ui.home.wall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Date

import nortenix.dilf.R
import nortenix.dilf.domain.model.Wall
import nortenix.dilf.listener.EventClickListener
import nortenix.dilf.listener.UserClickListener
import nortenix.dilf.util.AppUtility

class WallNotifAdapter(private var notifList: List<Wall> = emptyList()) :
    RecyclerView.Adapter<WallNotifAdapter.UserViewHolder>() {

    /**
     * itemClick is called only by "add_photo" rows and eventClick only by "join_event" rows.
     */
    lateinit var itemClick : UserClickListener
    lateinit var eventClick : EventClickListener

    fun setOnItemSelected(itemClick: UserClickListener) {
        this.itemClick = itemClick
    }

    fun setOnEventSelected(eventClick: EventClickListener) {
        this.eventClick = eventClick
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder =
        UserViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_notif_list, parent,
                false
            )
        )

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val notifData = notifList[position]
        // For a null entry only the picture is hidden; text, time and icon keep whatever the
        // recycled row last held.
        if (notifData == null){
            holder.itemImage.visibility = View.GONE
        } else {
            val now = System.currentTimeMillis();
            holder.itemImage.visibility = View.VISIBLE
            holder.notifText.text  = notifData.message
            // parse throws ParseException when created_at does not fit this pattern, and reads it
            // in the device's default time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date: Date = sdf.parse(notifData!!.created_at)
            // Passes the current time and the creation time, both in epoch milliseconds, and shows
            // the text that comes back.
            val returnText = AppUtility.getDifferenceBetweenTwoDates(now, date.time)
            holder.notifTime.text =  returnText


            // Stays the placeholder drawable unless pic is set; then pic_new, when also set, is
            // added to the media host path, otherwise pic is loaded as it is.
            var profile_pic : Any = R.drawable.ic_dilf_thumbnail_user
            if (notifData.user.pic != null && notifData.user.pic != "") {
                if (notifData.user.pic_new != null && notifData.user.pic_new != "") {
                    profile_pic = "https://api.media.example/${notifData.user.pic_new!!}"
                } else {
                    profile_pic = notifData.user.pic
                }
            }

            // The model is typed Any because it is either a drawable resource id or a URL string,
            // and Glide takes both.
            Glide.with(holder.itemView.context).load(profile_pic).into(holder.itemImage)

            // Only "add_photo" and "join_event" load an icon and set a click handler here; other
            // types clear what a recycled row showed.
            if (notifData.type == "add_photo") {
                if (notifData.asset != null && notifData.asset.thumb_url != null) {
                    Glide.with(holder.itemView.context).load(notifData.asset.normal_url)
                        .into(holder.notifIcon)
                } else {
                    Glide.with(holder.itemView.context).load("")
                        .into(holder.notifIcon)
                }

                holder.root.setOnClickListener {
                    itemClick.onUserClicked(notifData.user)
                }
            } else if (notifData.type == "join_event"){
                Glide.with(holder.itemView.context).load(notifData.event.header_image)
                    .into(holder.notifIcon)
                holder.root.setOnClickListener {
                    eventClick.onEventClicked(notifData.event)
                }
            } else {
                Glide.with(holder.itemView.context).clear(holder.notifIcon)
                holder.root.setOnClickListener(null)
            }


        }

    }

    /**
     * Keeps a reference to the caller's list, so later changes to that list appear only after
     * another notify.
     */
    fun setNotif(notifList: List<Wall>) {
        this.notifList = notifList
        notifyDataSetChanged()
    }

    /**
     * Returns the list the adapter currently holds.
     */
    val users
        get() = notifList

    override fun getItemCount() = notifList.size

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val notifText: TextView = view.findViewById(R.id.notifText)
        val notifTime: TextView = view.findViewById(R.id.notifTime)
        var itemImage: ImageView = view.findViewById(R.id.itemImage)
        var notifIcon: ImageView = view.findViewById(R.id.notifIcon)
        var root: LinearLayout = view.findViewById(R.id.root)
    }
}
