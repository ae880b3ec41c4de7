/*
 * Binds a list of User records to swipe cards inflated from item_match_cards, showing the name, an
 * age derived from the birth year, the city if there is one, and the picture loaded by Glide. A
 * tap on the whole card sends the bound user to userClick. The three buttons send only a numeric
 * code to matchClick. Both listeners are lateinit, so setOnUserClick and setOnMatchClick must run
 * before the first tap, or the tap throws UninitializedPropertyAccessException.
 */
package nortenix.dilf.ui.home.match

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.Calendar

import nortenix.dilf.R
import nortenix.dilf.domain.model.User
import nortenix.dilf.listener.MatchClickListener
import nortenix.dilf.listener.UserClickListener

class CardStackAdapter(
	var users: List<User> = emptyList()
) :
	RecyclerView.Adapter<CardStackAdapter.ViewHolder>() {

	lateinit var userClick: UserClickListener
	lateinit var matchClick: MatchClickListener

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
		ViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.item_match_cards, parent, false)
		)

	fun setOnUserClick(userClick: UserClickListener) {
		this.userClick = userClick
	}

	fun setOnMatchClick(matchClick: MatchClickListener) {
		this.matchClick = matchClick
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val user = users[position]
		holder.name.text = user.username
		// Subtracting one more year gives the lower age, as if the birthday had not come yet:
		// thirty years after the birth year this shows 29. A null birth_year throws
		// NullPointerException here.
		val age = Calendar.getInstance().get(Calendar.YEAR) - user.birth_year!! - 1
		// A missing or empty city shows only the number; otherwise the text reads "number / city".
		if (user.city.isNullOrEmpty())
			holder.city.text = age.toString()
		else
			holder.city.text = "$age / ${user.city}"

		Glide.with(holder.image)
			.load(user.pic)
			.into(holder.image)

		// Listeners are set again on every bind, so a recycled holder reports the user it now
		// shows.
		holder.itemView.setOnClickListener { userClick.onUserClicked(user) }

		// 0 = like, 1 = superlike, 2 = unlike
		holder.ivMatchLike.setOnClickListener {
			// The button callbacks carry only the code, not the bound user or its position.
			matchClick.matchClick(0)
		}
		holder.ivSuperlike.setOnClickListener {
			matchClick.matchClick(1)
		}
		holder.ivUnlike.setOnClickListener {
			matchClick.matchClick(2)
		}
	}

	override fun getItemCount(): Int {
		return users.size
	}


	class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val name: TextView = view.findViewById(R.id.item_name)
		var city: TextView = view.findViewById(R.id.item_city)
		var image: ImageView = view.findViewById(R.id.item_image)
		var ivUnlike: ImageView = view.findViewById(R.id.ivUnlike)
		var ivSuperlike: ImageView = view.findViewById(R.id.ivSuperlike)
		var ivMatchLike: ImageView = view.findViewById(R.id.ivMatchLike)
	}

}
