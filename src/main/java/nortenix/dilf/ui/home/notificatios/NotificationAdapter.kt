package nortenix.dilf.ui.home.notificatios

import android.content.Context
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
import nortenix.dilf.domain.model.Notifications
import nortenix.dilf.listener.NotificationClickListener
import nortenix.dilf.util.AppUtility

/**
 * Rows of the user's notifications: the sender's picture, the message and how long ago it came.
 * A tap hands the row's Notifications to the listener.
 */
class NotificationAdapter(private val notifications: List<Notifications>, private val context: Context?) :
    RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    /**
     * Must be set through setOnItemSelected before any row is tapped.
     */
    lateinit var itemClick: NotificationClickListener

    fun setOnItemSelected(itemClick: NotificationClickListener) {
        this.itemClick = itemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_notif_list, parent,
                false
            )
        )

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val notification = notifications[position]
        holder.notifText.text = notification.message
        // created_at is the backend's "yyyy-MM-dd HH:mm:ss" in this device's time zone.
        val date: Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(notification.created_at)
        holder.notifTime.text = AppUtility.getDifferenceBetweenTwoDates(System.currentTimeMillis(), date.time)

        // Without a sender picture the placeholder drawable is shown.
        var profilePic: Any = R.drawable.ic_dilf_thumbnail_user
        if (notification.sender_user.pic != null && notification.sender_user.pic != "") {
            profilePic = notification.sender_user.pic
        }
        Glide.with(context ?: holder.itemView.context).load(profilePic).into(holder.itemImage)
        // A notification carries no photo or event of its own, so the row has no item picture.
        holder.notifIcon.visibility = View.GONE

        holder.root.setOnClickListener { itemClick.onNotificationClicked(notification) }
    }

    override fun getItemCount() = notifications.size

    class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val notifText: TextView = view.findViewById(R.id.notifText)
        val notifTime: TextView = view.findViewById(R.id.notifTime)
        val itemImage: ImageView = view.findViewById(R.id.itemImage)
        val notifIcon: ImageView = view.findViewById(R.id.notifIcon)
        val root: LinearLayout = view.findViewById(R.id.root)
    }
}
