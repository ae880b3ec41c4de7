/*
 * Builds the About screen of settings, where each row leads outside the app. Rows open web pages
 * for terms, privacy, FAQ and about text, or bring up a share sheet, a mail composer or the store
 * listing. onFragmentStarted finds each row in the inflated view and attaches its click listener,
 * and the contact and rating logic sits in two private helpers. listenBus subscribes to nothing.
 */
package nortenix.dilf.ui.home.profile.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.ImageView
import android.widget.RelativeLayout

import java.util.Locale

import nortenix.dilf.R
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity

class AboutDILFFragment : BaseFragment() {
    companion object {
        fun newInstance(

        ): AboutDILFFragment {
            return AboutDILFFragment()
        }
    }

    override fun getLayoutId() = R.layout.layout_dilf_about

    override fun listenBus() {}

    override fun onFragmentStarted() {
        // Without a host activity no listeners are attached, and every row stays inert.
        if (baseActivity == null) return

        // The cast assumes the host is DashboardActivity; under any other host a tap on back
        // throws ClassCastException.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            (activity as DashboardActivity).onBackPressed()
        }

        requireView().findViewById<RelativeLayout>(R.id.btnTerms).setOnClickListener {
            val i = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://api.sample-dating.example/terms")
            )
            startActivity(i)
        }

        requireView().findViewById<RelativeLayout>(R.id.btnPrivacy).setOnClickListener {
            val i =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://api.sample-dating.example/privacy"))
            startActivity(i)
        }

        requireView().findViewById<RelativeLayout>(R.id.btnFAQ).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-dating.example/fq"))
            startActivity(i)
        }

        requireView().findViewById<RelativeLayout>(R.id.btnAboutDILF).setOnClickListener {
            val i =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-dating.example/about.html"))
            startActivity(i)
        }

        requireView().findViewById<RelativeLayout>(R.id.btnShare).setOnClickListener {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            // The link is built from the running package name, so it follows whichever application
            // id is installed.
            val ref = "DILF - http://play.google.com/store/apps/details?id=" + requireActivity().packageName
            share.putExtra(Intent.EXTRA_TEXT, ref)
            // A chooser is shown on every share, even when the user has set a default app for
            // sending text.
            val chooser = Intent.createChooser(share, "Share DILF")
            try {
                requireActivity().startActivity(chooser)
            } catch (e: java.lang.Exception) {
            }

        }

        requireView().findViewById<RelativeLayout>(R.id.btnContact).setOnClickListener {
            contactUs()
        }

        requireView().findViewById<RelativeLayout>(R.id.btnVote).setOnClickListener {
            rateUs()
        }

    }

    private fun contactUs() {
        val email = Intent(Intent.ACTION_SEND)

        email.type = "text/plain"
        val packageManager = requireActivity().packageManager
        val resolvedInfoList = packageManager.queryIntentActivities(email, 0)
        var resolvedInfo: ResolveInfo? = null
        // Prefer the Gmail app when it is installed
        for (info in resolvedInfoList) {
            // The loop never breaks, so when several activities match, the last one in the list is
            // kept.
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.lowercase(Locale.getDefault())
                    .contains("gmail")
            ) resolvedInfo = info
        }

        // With a match the intent becomes explicit and opens that app directly. Otherwise the
        // system resolves it among every plain-text send target and may show a picker.
        if (resolvedInfo != null) email.setClassName(
            resolvedInfo.activityInfo.packageName,
            resolvedInfo.activityInfo.name
        )

        email.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@sample-dating.example"))
        startActivity(email)
    }

    private fun rateUs() {
        val uri = Uri.parse("market://details?id=${requireActivity().packageName}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        // NO_HISTORY drops the store screen from the back stack once the user leaves it.
        // NEW_DOCUMENT with MULTIPLE_TASK open it as a separate task instead of on top of this
        // one.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // Falls back to the same listing over the web when no installed app handles the market
            // scheme.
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
