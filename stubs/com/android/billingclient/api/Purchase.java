// Stand-in for com.android.billingclient.api.Purchase (Play Billing 4).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final String purchaseToken;
    private final String packageName;
    final String type;
    boolean acknowledged;

    Purchase(String sku, String purchaseToken, String packageName, String type) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
        this.type = type;
    }

    public int getPurchaseState() {
        // Always PURCHASED here; Play Billing also reports PENDING for purchases awaiting payment.
        return PurchaseState.PURCHASED;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }
}
