/*
 * Shows a four-page intro carousel with entry points to login and registration as a standalone
 * screen. onCreate builds the page titles as styled spans and passes them, with subtitle strings,
 * to the pager adapter. It then links the indicator and wires the close, register and login
 * buttons. A page-change callback uses the handler field: each page selection queues a two-second
 * advance, and starting a drag clears queued messages. Callers open it through start.
 */
package nortenix.dilf.ui.home.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import java.util.ArrayList
import nortenix.dilf.R
import nortenix.dilf.domain.model.PagerData
import nortenix.dilf.ui.base.BaseActivityAK
import nortenix.dilf.util.CustomTypefaceSpan
import nortenix.dilf.util.ExamplePagerAdapter
import nortenix.dilf.viewpagerindicator.indicator.RectIndicator

/**
 * Builds the same pages on the same layout as PreRegisterFragment.
 */
class PreRegisterActivity : BaseActivityAK() {
    /**
     * Created during construction, so it posts to the looper of the creating thread; every page
     * selection adds another runnable to it.
     */
    val handler = Handler()

    companion object {

        // With a null activity the call is skipped and no screen opens.
        internal fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, PreRegisterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_pre_register)
        val font = ResourcesCompat.getFont(this, R.font.gilroy_bold)
        val fontSch = ResourcesCompat.getFont(this, R.font.gilroy_light)

        val stringAdjective1SC: SpannableString = SpannableString("Dudes")
        val stringAdjective2SC: SpannableString = SpannableString("Daddies")
        val stringAdjective3SC: SpannableString = SpannableString("Discreet")
        val extraElement1: SpannableString = SpannableString(" Dunno")
        val stringSeperator1SC: SpannableString = SpannableString(" | ")
        val stringSeperator2SC: SpannableString = SpannableString(" | ")
        val stringSeperator3SC: SpannableString = SpannableString(" | ")
        // Exclusive-inclusive lets text inserted right after a word join its bold span, while the
        // light separators use exclusive-exclusive and never grow.
        stringAdjective1SC.setSpan(CustomTypefaceSpan("", font), 0, stringAdjective1SC.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        stringAdjective2SC.setSpan(CustomTypefaceSpan("", font), 0, stringAdjective2SC.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        stringAdjective3SC.setSpan(CustomTypefaceSpan("", font), 0, stringAdjective3SC.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        extraElement1.setSpan(CustomTypefaceSpan("", font), 0, extraElement1.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        stringSeperator1SC.setSpan(CustomTypefaceSpan("", fontSch), 0, stringSeperator1SC.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringSeperator2SC.setSpan(CustomTypefaceSpan("", fontSch), 0, stringSeperator2SC.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringSeperator3SC.setSpan(CustomTypefaceSpan("", fontSch), 0, stringSeperator3SC.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Appending copies each span with shifted offsets: the result "Dudes | Daddies | Discreet
        // | Dunno" is 35 characters, bold over 0–5, 8–15, 18–26 and 29–35, light over 5–8, 15–18
        // and 26–29.
        var newCsUnbolded = SpannableStringBuilder()
        newCsUnbolded.append(stringAdjective1SC as CharSequence)
        newCsUnbolded.append(stringSeperator1SC as CharSequence)
        newCsUnbolded.append(stringAdjective2SC as CharSequence)
        newCsUnbolded.append(stringSeperator2SC as CharSequence)
        newCsUnbolded.append(stringAdjective3SC as CharSequence)
        newCsUnbolded.append(stringSeperator3SC as CharSequence)
        newCsUnbolded.append(extraElement1 as CharSequence)
        var extraElement2: SpannableString = SpannableString("DILF Events")
        var extraElement3: SpannableString = SpannableString("Express Yourself")
        var extraElement4: SpannableString = SpannableString("Set the Mood")
        extraElement2.setSpan(CustomTypefaceSpan("", font), 0, extraElement2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        extraElement3.setSpan(CustomTypefaceSpan("", font), 0, extraElement3.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        extraElement4.setSpan(CustomTypefaceSpan("", font), 0, extraElement4.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)


        // Insertion order fixes pager positions 0 to 3; titles go in as spanned CharSequences so
        // their fonts reach the adapter, and subtitles are plain strings with explicit line
        // breaks.
        var pages = ArrayList<PagerData>()
        pages.add(PagerData(newCsUnbolded,
                "Directly connect with \nlike-minded men in real-time."))
        pages.add(PagerData(extraElement2,
                "Meet thousands of men \nat DILF Events across the U.S."))
        pages.add(PagerData(extraElement3,
                "Let others know you're interested \n& see who's interested in you."))
        pages.add(PagerData(extraElement4,
                "Cruise, chat, plan for later or meet-up now, \nthe power is in your hands."))
        val adapter = ExamplePagerAdapter(this, pages)
        // The adapter is set before the indicator is linked, so the indicator is given a pager
        // that already holds the four pages.
        findViewById<ViewPager2>(R.id.vpIntro).adapter = adapter
        findViewById<RectIndicator>(R.id.rect_indicator).setWithViewPager2(findViewById<ViewPager2>(R.id.vpIntro))
        // Close goes through onBackPressed, so it acts like the system Back.
        findViewById<AppCompatImageView>(R.id.ivclose).setOnClickListener {
            onBackPressed()
        }
        // Each tap shows a new dialog instance tagged with its class simple name; the activity is
        // not finished.
        findViewById<AppCompatButton>(R.id.normal_giris).setOnClickListener {

            RegisterFragment.newInstance().show(supportFragmentManager, RegisterFragment::class.simpleName)
        }
        findViewById<AppCompatButton>(R.id.login).setOnClickListener {
            LoginFragment.newInstance().show(supportFragmentManager, LoginFragment::class.simpleName)
        }
        // Auto-advance to the next page two seconds after a page is selected
        findViewById<ViewPager2>(R.id.vpIntro).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // position is captured by the runnable: selecting page 1 posts setCurrentItem(2) after
            // 2000 ms. On page 3 it posts setCurrentItem(4), which ViewPager2 clamps to 3, so no
            // new selection fires and the chain stops.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val runnable = object : Runnable {
                    override fun run() {
                        var viewPager = findViewById<ViewPager2>(R.id.vpIntro)
                        viewPager.setCurrentItem(position + 1)
                    }
                }

                findViewById<ViewPager2>(R.id.vpIntro).adapter?.let {
                    // A selected position is always below itemCount, so every selection posts.
                    if (position < it.itemCount) {
                        handler.postDelayed(runnable, 2000)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // State 1 is SCROLL_STATE_DRAGGING; a user drag removes messages with what 0,
                // which the runnables queued by post also carry.
                if (state == 1)
                    handler.removeMessages(0)
            }
        })

    }


}
