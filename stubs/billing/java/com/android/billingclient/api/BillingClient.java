// Stand-in for Google Play Billing (com.android.billingclient.api) for local runs under Robolectric. There is no
// Play store here, so nothing can be bought: every purchase flow answers that the item is unavailable, and
// nothing is charged. Only code among the tests (in this package) can make it answer with a paid purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    /** False here; only code among the tests sets it, and then a purchase goes through. */
    static boolean paid = false;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The answer comes later on the main thread, through the listener, as the Play screen would give it. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = paid ? new Purchase(params.getSku(), System.currentTimeMillis()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) listener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null);
                else listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
            }
        });
        return BillingResponse.OK;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
