/*
 * Shows the settings menu: the stored user's picture as a round avatar, a blurred header
 * background, and buttons leading to sub-screens. The picture URL comes from the "user" JSON saved
 * in prefs, parsed into User. Each sub-screen button hides the host's bottom bar and then adds a
 * new fragment under a tag, which requires the host to be DashboardActivity. One button instead
 * opens a web page through a VIEW intent.
 */
package nortenix.dilf.ui.home.profile.settings

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import java.util.Objects
import jp.wasabeef.glide.transformations.BlurTransformation
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.layout_dilf_settings.view.*
import nortenix.dilf.R
import nortenix.dilf.domain.model.User
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.util.prefs
import androidx.appcompat.app.AppCompatActivity

/*
* Implement Dilf Settings
* */
class DilfSettingsFragment : BaseFragment() {
    override fun getLayoutId(): Int =
        R.layout.layout_dilf_settings

    override fun listenBus() {
    }

    override fun onFragmentStarted() {

        if (baseActivity == null) {
            return
        }

        // The !! throws if no "user" entry was saved, and the parsed User is used only for its pic
        // field.
        val userInfo =
            prefs(baseActivity as AppCompatActivity).getString("user", null)!!
        val pic: String?

        pic = Gson().fromJson(
            userInfo,
            User::class.java
        ).pic

        // A null or empty picture URL falls back to the bundled placeholder, so the avatar is
        // never left blank.
        if(pic != null && !pic.equals("")){
            Glide.with(baseActivity as FragmentActivity)
                .load(pic).circleCrop()
                .into(requireView().userPic)
        }else{
            Glide.with(baseActivity as FragmentActivity)
                .load(R.drawable.ic_dilf_thumbnail_user).circleCrop()
                .into(requireView().userPic)

        }

        // BlurTransformation(25, 3) blurs with radius 25 after downscaling the image by a factor
        // of 3, which keeps the blur cheap.
        Glide.with(baseActivity as FragmentActivity)
            .load(R.drawable.blur_edit_profile)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25,3)))
            .into(requireView().bgEdit)


        requireView().ivBack.setOnClickListener {
            (Objects.requireNonNull(activity) as DashboardActivity).onBackPressed()
        }


        // Every sub-screen button hides the bottom bar first, then adds the fragment under the
        // given tag.
        requireView().btnPrivacy.setOnClickListener {
            (Objects.requireNonNull(activity) as DashboardActivity).setHideBottom()
            (Objects.requireNonNull(activity) as DashboardActivity).addFragment(
                PrivacySettingsFragment.newInstance(),
                "PrivacySettings"
            )
        }


        requireView().btnBlockedUsers.setOnClickListener {
            (Objects.requireNonNull(activity) as DashboardActivity).setHideBottom()
            (Objects.requireNonNull(activity) as DashboardActivity).addFragment(
                BlockedUsersFragment.newInstance(),
                "BlockedUsers"
            )
        }

        // The tag here is "ForgetPassword", not the class name, so any lookup by tag must use this
        // exact string.
        requireView().btnChangPassword.setOnClickListener {
            (Objects.requireNonNull(activity) as DashboardActivity).setHideBottom()
            (Objects.requireNonNull(activity) as DashboardActivity).addFragment(
                ChangePasswordFragment.newInstance(),
                "ForgetPassword"
            )
        }

        requireView().btnAbout.setOnClickListener {
            (Objects.requireNonNull(activity) as DashboardActivity).setHideBottom()
            (Objects.requireNonNull(activity) as DashboardActivity).addFragment(
                AboutDILFFragment.newInstance(),
                "AboutDILF"
            )
        }

        requireView().btnStore.setOnClickListener {
            // The VIEW intent is handled by whatever app resolves web URLs, and startActivity
            // throws ActivityNotFoundException if none is installed.
            val viewIntent = Intent("android.intent.action.VIEW", Uri.parse("https://www.shop.example/store.html"))
            startActivity(viewIntent)
        }

    }

    companion object {
        /**
         * Creates the fragment with no arguments, since it reads everything it needs from prefs at
         * start.
         */
        fun newInstance() : DilfSettingsFragment {
            return DilfSettingsFragment()
        }
    }
}
