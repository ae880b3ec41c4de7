// Stand-in for Google Play Billing (com.android.billingclient.api): a purchase the stand-in BillingClient reports.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final long purchaseTime;

    Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
