/*
 * Shows a mood picker dialog in which six image buttons carry their mood as a view tag. Tapping
 * one makes it the only selected button and records its tag in currentSelected. Done refuses to
 * continue until a mood is picked; otherwise it saves the mood to preferences under "mood" and
 * restarts on the dashboard. Skip just closes the dialog.
 */
package nortenix.dilf.ui.selectmood

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import nortenix.dilf.R
import nortenix.dilf.ui.base.BaseDialogFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set

class SelectMoodDialogFragment : BaseDialogFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): SelectMoodDialogFragment = SelectMoodDialogFragment()
    }

    override fun getLayoutId() = R.layout.layout_select_mood

    /**
     * The literal "mood" means nothing is chosen yet, and the Done handler compares against it, so
     * no button tag should equal it.
     */
    var currentSelected = "mood"

    override fun onFragmentStarted() {

        // Without a base activity no button gets a listener, so the dialog cannot be confirmed.
        baseActivity ?: return

        requireView().findViewById<AppCompatButton>(R.id.btnDone).setOnClickListener {
            if (currentSelected=="mood") {
                Toast.makeText(
                    activity,
                    "No mood selected, Please Select mood",
                    Toast.LENGTH_SHORT
                ).show()

            }
            else
            {
                // Finishing the task's activities first means the dashboard started below has none
                // of the earlier screens beneath it.
                requireActivity().finishAffinity()

                baseActivity?.run {
                    prefs()
                }!!["mood"] = currentSelected

                val intent = Intent(context, DashboardActivity::class.java)
                startActivity(intent)
                dismiss()
            }
        }

        requireView().findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<ImageButton>(R.id.button_three).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.button_one).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.button_two).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.button_four).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.button_five).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.button_six).setOnClickListener(this)


    }

    override fun listenBus() {

    }

    override fun onClick(v: View?) {
        // Clears the old selection by finding the button whose tag matches the stored value. On
        // the first tap the stored value is "mood", and if no view carries that tag the safe calls
        // skip this step.
        dialog?.findViewById<ConstraintLayout>(R.id.llMood)?.findViewWithTag<ImageButton>(
            currentSelected
        )?.isSelected = false
        // A button without a tag throws here, so each of the six needs one.
        currentSelected = v?.tag!!.toString()
        v!!.isSelected = true
    }
}
