/*
 * Dialog shown for a mutual match. It reads the matched User from the arguments set by newInstance
 * and reads the current user as JSON from shared preferences under "user". Both pictures go into
 * the two circle images, the matched user's name is shown, a sound plays and confetti bursts. The
 * chat button dismisses the dialog and opens ChatActivity for the matched user, while keepPlaying
 * only dismisses. All of this runs in onFragmentStarted, which needs arguments, view and context
 * to be non-null.
 */
package nortenix.dilf.ui.home.match

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import nortenix.dilf.R
import nortenix.dilf.domain.model.User
import nortenix.dilf.ui.base.BaseDialogFragment
import nortenix.dilf.ui.home.chat.ChatActivity
import nortenix.dilf.util.UtilitySharedPreferences

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.ParticleSystem
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class ItIsaMatchFragment : BaseDialogFragment() {

    var user: User? = null
    var userMeObject: User? = null

    companion object {

        private const val INTENT_USER_OBJECT = "user_object"

        /**
         * Only this path sets the arguments bundle; an instance made any other way makes
         * arguments!! throw in onFragmentStarted.
         */
        fun newInstance(user: User): ItIsaMatchFragment {
            val dialogFragment = ItIsaMatchFragment()
            val bundle = Bundle()
            bundle.putSerializable(INTENT_USER_OBJECT, user)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_it_is_a_match
    }

    override fun listenBus() {

    }

    override fun onFragmentStarted() {
        user = arguments!!.getSerializable(INTENT_USER_OBJECT) as User
        // If the layout lacks matchUserLeft, setup stops here with user set but no images, sound,
        // confetti or button handlers.
        if (view!!.findViewById<CircleImageView>(R.id.matchUserLeft) == null)
            return
        val userString = UtilitySharedPreferences.defaultPrefs(context!!).getString("user", "")
        // If Gson yields null, the userMeObject!! below throws NullPointerException.
        userMeObject = Gson().fromJson(userString, User::class.java)
        Glide.with(context!!)
            .load(userMeObject!!.pic).into(
                view!!.findViewById<CircleImageView>(R.id.matchUserLeft)
            )
        Glide.with(context!!)
            .load(user!!.pic).into(
                view!!.findViewById<CircleImageView>(R.id.matchUserRight)
            )
        view!!.findViewById<TextView>(R.id.tvUsername).text = user!!.username
        MediaPlayer.create(context, R.raw.match).start()
        // Particles fly in any direction from 0 to 359 degrees at speed 1 to 5, use size 12, and
        // fade out within 2000 ms.
        val particleSystem: ParticleSystem = view!!.findViewById<KonfettiView>(R.id.viewKonfetti).build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
            .setDirection(0.0, 359.0)
            .setSpeed(1f, 5f)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000L)
            .addShapes(Shape.RECT, Shape.CIRCLE)
            .addSizes(Size(12))
        // The x position is fixed at 540 px, and y is a third of the view height. Before layout
        // that height is 0, so the burst starts at the top. burst emits all 100 particles at once.
        particleSystem
            .setPosition(540f, (view!!.findViewById<KonfettiView>(R.id.viewKonfetti).height / 3).toFloat())
            .burst(100)

        view!!.findViewById<TextView>(R.id.chat).setOnClickListener {
            dismiss()
            dismiss()
            // The let skips opening the chat when user is null.
            user?.let { ChatActivity.start(activity, it) }
        }

        view!!.findViewById<TextView>(R.id.keepPlaying).setOnClickListener {
            dismiss()
            dismiss()
        }

    }

}
