// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing 4).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    final String type;

    /**
     * The fields are given directly, whereas Play Billing's public constructor parses JSON.
     */
    SkuDetails(String sku, String price, String type) {
        this.sku = sku;
        this.price = price;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    /** Formatted price, e.g. "$1.99". */
    public String getPrice() {
        return price;
    }
}
