package nortenix.dilf.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_subscription.*
import nortenix.dilf.R
import nortenix.dilf.util.prefs

/**
 * Shows the Premium plan and the user's current plan. This build holds no billing service, so
 * Subscribe cannot buy anything: the screen says the purchase did not go through, and the plan
 * stays as it is. The pro flags are written only from the backend's user, never here.
 */
class SubscriptionActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context?) {
            context?.let { it.startActivity(Intent(it, SubscriptionActivity::class.java)) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        // As the main settings show it: an admin's plan before the user's own.
        val isAdmin = prefs().getBoolean("adminpro", false)
        val isPro = prefs().getBoolean("ispro", false)
        tvCurrentPlan.text = when {
            isAdmin -> "Premium (${prefs().getString("adminproexpired", "")})"
            isPro -> "Premium (${prefs().getString("proexpired", "")})"
            else -> "Basic (Free)"
        }

        ivClose.setOnClickListener { finish() }

        btnSubscribe.setOnClickListener {
            tvPurchaseStatus.visibility = View.VISIBLE
            tvPurchaseStatus.text = "The purchase did not go through: purchases are not available here, " +
                    "so nothing was charged. Your plan stays ${tvCurrentPlan.text}."
        }
    }
}
