package nortenix.dilf.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.android.synthetic.main.activity_subscription.*
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.PaymentInteractor
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.PaymentEvent
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import rx.subscriptions.CompositeSubscription
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shows the Premium plan and the user's current plan. Subscribe buys the monthly Premium
 * subscription through Play Billing; a purchase is reported to the backend (payment/pay), which
 * makes the user pro until its expiry. The pro flags are written only from the backend's user,
 * never here: the profile refresh after the payment stores them.
 */
class SubscriptionActivity : AppCompatActivity(), PurchasesUpdatedListener {

    companion object {
        /** The Play product of the monthly Premium subscription. */
        const val PRODUCT = "dilf_premium_monthly"

        fun start(context: Context?) {
            context?.let { it.startActivity(Intent(it, SubscriptionActivity::class.java)) }
        }
    }

    private lateinit var billingClient: BillingClient
    private val subscriptions = CompositeSubscription()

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

        billingClient = BillingClient.newBuilder(this).setListener(this).build()
        btnSubscribe.setOnClickListener {
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setSku(PRODUCT).setType(BillingClient.SkuType.SUBS).build())
        }

        subscriptions.add(RxBus.listen(PaymentEvent::class.java).subscribe { event ->
            showStatus("Welcome to Premium: your subscription runs until ${event.payment.expired_date}.")
            UserInteractor.getUserProfile(prefs().getString("token", "")!!, prefs().getString("auth", "")!!,
                prefs().getInt("userId", -1).toString())
        })
        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe { event ->
            showStatus(event.errorMessage)
        })
    }

    override fun onDestroy() {
        subscriptions.unsubscribe()
        super.onDestroy()
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        val purchase = purchases?.firstOrNull { it.sku == PRODUCT }
        if (responseCode != BillingClient.BillingResponse.OK || purchase == null) {
            showStatus("The purchase did not go through, so nothing was charged. Your plan stays ${tvCurrentPlan.text}.")
            return
        }
        // A month of Premium from the purchase; the backend keeps the user pro until then.
        val expiry = Calendar.getInstance()
        expiry.timeInMillis = purchase.purchaseTime
        expiry.add(Calendar.MONTH, 1)
        PaymentInteractor.paymentPay(prefs().getString("token", "")!!, prefs().getString("auth", "")!!, "active",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(expiry.time), purchase.sku)
    }

    private fun showStatus(text: String) {
        tvPurchaseStatus.visibility = View.VISIBLE
        tvPurchaseStatus.text = text
    }
}
