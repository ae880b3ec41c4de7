/*
 * Shows users as tappable rows of usernames and hands the tapped user to a listener. setUsers
 * swaps the whole list. setOnItemSelected must run before any row is tapped, because each row's
 * click handler reads itemClick only at tap time.
 */
package nortenix.dilf.ui.home.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nortenix.dilf.R
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.UserClickListener

class PartnerChooserAdapter(
    private var userList: List<User> = emptyList()
) :
    RecyclerView.Adapter<PartnerChooserAdapter.UserViewHolder>() {


    lateinit var itemClick: UserClickListener

    fun setOnItemSelected(itemClick: UserClickListener) {
        this.itemClick = itemClick
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_partner_list,
            parent,
            false
        )
        return UserViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {

        val user = userList[position]
        holder.partnerUsername.text = user.username
        // The lambda captures this position's user, so a recycled holder gets a fresh listener on
        // every bind and never reports a stale user.
        holder.root.setOnClickListener { itemClick.onUserClicked(user) }

    }

    fun setUsers(userList: List<User>) {
        this.userList = userList
        // Rebinds every visible row, since no per-item change is worked out.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = userList.size

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val partnerUsername = view.findViewById<TextView>(R.id.partnerUsername)
        var root = view.findViewById<RelativeLayout>(R.id.root)
    }

}
