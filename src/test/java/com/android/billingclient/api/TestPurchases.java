package com.android.billingclient.api;

/** Test set-up: lets the billing stand-in answer with a paid purchase (it answers unpaid otherwise). */
public final class TestPurchases {
    private TestPurchases() {
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
