/*
 * Builds the settings screen by wiring each row of its layout to an action once the fragment has
 * started. The subscription label is chosen from four stored preference values, and the logout row
 * clears those same keys along with the other stored session data before restarting at the splash
 * screen. The other rows open the subscription screen, push a privacy settings fragment onto the
 * host activity, or launch outside activities for web pages, sharing, email and store rating. All
 * work happens in onFragmentStarted, so nothing is bound until the base class calls it.
 */
package nortenix.dilf.ui.home.profile.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import io.paperdb.Paper
import nortenix.dilf.R
import nortenix.dilf.domain.model.UserCredentials
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.payment.SubscriptionActivity
import nortenix.dilf.ui.splash.SplashActivity
import nortenix.dilf.util.get
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set

/**
 * Uses the host activity's preferences through baseActivity and assumes that activity is a
 * DashboardActivity for navigation.
 */
class SettingsFragment : BaseFragment() {

    companion object {

        fun newInstance() = SettingsFragment()
    }

    override fun getLayoutId() = R.layout.layout_settings

    override fun listenBus() {

    }

    /**
     * Binds everything only when a host activity is attached and the inflated view contains the
     * subscription label, so listeners are set once per start call.
     */
    override fun onFragmentStarted() {
        if (baseActivity != null && requireView().findViewById<TextView>(R.id.tvSubsStatus) != null) {

            // Both flags default to false and both expiry texts to null when their keys are
            // missing.
            val adminpro: Boolean? = baseActivity?.prefs()!!.get("adminpro", false)

            val ispro: Boolean? = baseActivity?.prefs()!!.get("ispro", false)
            val proExpiredText: String? = baseActivity?.prefs()!!.get("proexpired", null)

            val adminProExpiredText: String? = baseActivity?.prefs()!!.get("adminproexpired", null)

            // Writes a fixed version string rather than reading it from the package.
            requireView().findViewById<TextView>(R.id.buildVersion).text = "v8.8"

            // With adminpro true, the admin text wins even if ispro is also true; with adminpro
            // false and ispro true, the pro text shows; with both false, the label shows Free. A
            // missing text key leaves the label empty.
            if (!adminpro!! && !ispro!!) {
                requireView().findViewById<TextView>(R.id.tvSubsStatus).text = "Free"
            } else if (adminpro) {
                requireView().findViewById<TextView>(R.id.tvSubsStatus).text = adminProExpiredText
            } else if (ispro!!) {
                requireView().findViewById<TextView>(R.id.tvSubsStatus).text = proExpiredText
            }

            requireView().findViewById<LinearLayout>(R.id.llSubscription).setOnClickListener {
                SubscriptionActivity.start(context)
            }

            requireView().findViewById<LinearLayout>(R.id.llLogout).setOnClickListener {
                // The confirmation dialog is rebuilt on every tap.
                val sweetAlertDialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                sweetAlertDialog.setTitleText("Logout")
                sweetAlertDialog.setContentText("Are you sure you want to logout?")
                sweetAlertDialog.setConfirmText("Yes")
                // The dialog is dismissed first, then stored state is cleared, so the restart
                // below runs with these keys reset to null.
                sweetAlertDialog.setConfirmClickListener {
                    sweetAlertDialog.dismissWithAnimation()
                    baseActivity?.prefs()!!.set("auth", null)
                    baseActivity?.prefs()!!.set("user", null)
                    baseActivity?.prefs()!!.set("userId", null)
                    baseActivity?.prefs()!!.set("adminpro", null)
                    baseActivity?.prefs()!!.set("ispro", null)
                    baseActivity?.prefs()!!.set("proexpired", null)
                    baseActivity?.prefs()!!.set("adminproexpired", null)
                    // Credential storage is cleared separately from the preference keys.
                    UserCredentials.clean(baseActivity)
                    baseActivity?.prefs()!!.set("hidedistance", null)
                    baseActivity?.prefs()!!.set("usemetricsystem", null)
                    // Removes every entry in Paper's default book.
                    Paper.book().destroy()
                    // Closes the activity stack, and openHomeActivity then closes it again through
                    // baseActivity before starting the splash screen.
                    requireActivity().finishAffinity()

                    openHomeActivity()
                }
                sweetAlertDialog.setCancelButton("No") { dialog -> dialog.dismissWithAnimation() }
                sweetAlertDialog.show()

                // Button colours are set only after show(), and both buttons get the same white
                // text on gray3.
                val confirmButton: Button = sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM)
                confirmButton.setTextColor(resources.getColor(R.color.white))
                confirmButton.setBackgroundColor(resources.getColor(R.color.gray3))


                val cancelButton: Button = sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CANCEL)
                cancelButton.setTextColor(resources.getColor(R.color.white))
                cancelButton.setBackgroundColor(resources.getColor(R.color.gray3))
            }

            requireView().findViewById<LinearLayout>(R.id.llContactUse).setOnClickListener {
                contactUs()
            }

            requireView().findViewById<LinearLayout>(R.id.llVoteOn).setOnClickListener {
                rateUs()
            }

            // The cast fails with ClassCastException if the host is not a DashboardActivity; the
            // new fragment is added under the tag PrivacySettings.
            requireView().findViewById<LinearLayout>(R.id.llPrivacySettings).setOnClickListener {

                (activity as DashboardActivity).addFragment(
                    PrivacySettingsFragment.newInstance(),
                    "PrivacySettings"
                )
            }

            // This and the following link rows start a plain ACTION_VIEW intent for a fixed page,
            // and none catches ActivityNotFoundException.
            requireView().findViewById<LinearLayout>(R.id.llPrivacyPolicy).setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://api.sampleapp.example/privacy")
                )


                startActivity(intent)
            }

            requireView().findViewById<LinearLayout>(R.id.llProfileGuidelines)
                .setOnClickListener {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.sampleapp.example/profile-guidelines.html")
                    )


                    startActivity(intent)
                }

            requireView().findViewById<LinearLayout>(R.id.llStoreDilf).setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.sampleshop.example/store.html")
                )


                startActivity(intent)
            }

            requireView().findViewById<LinearLayout>(R.id.llTerms).setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://api.sampleapp.example/terms")
                )


                startActivity(intent)
            }

            requireView().findViewById<LinearLayout>(R.id.llFaq).setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.sampleapp.example/fq")
                )


                startActivity(intent)
            }

            requireView().findViewById<LinearLayout>(R.id.llAboutDilf).setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.sampleapp.example/about.html")
                )


                startActivity(intent)
            }

            // Builds a plain-text share message containing a store link made from this app's
            // package name.
            requireView().findViewById<LinearLayout>(R.id.llShareDilf).setOnClickListener {

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                val shareSubtext =
                    "DILF - http://play.google.com/store/apps/details?id=${requireActivity().packageName}"
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareSubtext)
                val shareIntent = Intent.createChooser(sendIntent, "Share DILF")
                // The send intent is started directly, and any exception from launching it is
                // caught and ignored, so a tap with no handler does nothing.
                try {
                    requireActivity().startActivity(sendIntent)
                } catch (e: Exception) {
                }
            }

            // Back goes through the host activity's onBackPressed, so the host decides what is
            // popped.
            requireView().findViewById<ImageView>(R.id.tvBack).setOnClickListener {
                (activity as DashboardActivity).onBackPressed()
            }

            requireView().findViewById<TextView>(R.id.settings_editProfile).setOnClickListener {

            }
        }
    }

    /**
     * Used by logout after stored data is cleared, so the splash screen starts as the only
     * activity.
     */
    fun openHomeActivity() {
        baseActivity?.finishAffinity()
        startActivity(Intent(context, SplashActivity::class.java))
    }

    /**
     * Opens a plain-text send to the support address, preferring one specific mail client when it
     * is installed.
     */
    private fun contactUs() {
        val email = Intent(Intent.ACTION_SEND)
        email.type = "text/plain"
        val pm = requireActivity().packageManager
        // Lists every activity that can handle the send intent, to pick a preferred one.
        val matches: List<ResolveInfo> = pm.queryIntentActivities(email, 0)
        var best: ResolveInfo? = null
        // The loop keeps overwriting best, so the last match whose package ends in .gm or whose
        // activity name contains the checked text is chosen.
        for (info in matches) if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase()
                .contains("gmail")
        ) best = info
        // With no match, the intent stays implicit and the system picks the handler.
        if (best != null) email.setClassName(best.activityInfo.packageName, best.activityInfo.name)
        email.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf("support@sampleapp.example")
        )
        startActivity(email)
    }

    /**
     * Tries the market scheme first and falls back to the web store page for the same package id.
     */
    private fun rateUs() {
        val uri: Uri = Uri.parse("market://details?id=${requireActivity().packageName}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // These flags keep the store activity from staying in this app's back stack and let it run
        // as a separate task.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "http://play.google.com/store/apps/details?id=${requireActivity().packageName}"
                    )
                )
            )
        }
    }
}
