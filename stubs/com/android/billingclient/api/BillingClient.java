// Stand-in for com.android.billingclient.api.BillingClient (Play Billing 4, a Play Store service).
// No Play Store here: the user owns nothing and pays for nothing (unpaid). Only a test's own call
// makes a purchase: testPurchase(sku) records an owned purchase of that SKU (queryPurchasesAsync
// lists it) and makes the next launchBillingFlow for that SKU deliver it; any other
// launchBillingFlow ends in USER_CANCELED. Every answer arrives later on the main looper, as from
// the real service, and none after endConnection().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    /** Stand-in: the price quoted for every SKU (there is no store catalogue here). */
    static final String PRICE = "$1.99";

    private static final List<Purchase> owned = new ArrayList<>();
    private static final Map<String, Purchase> toDeliver = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean ended;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Stand-in only (test hook): the user buys sku (a subscription). Records the owned purchase
     * and makes the next launchBillingFlow for sku deliver it through onPurchasesUpdated.
     */
    public static synchronized Purchase testPurchase(Context context, String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), context.getPackageName(), SkuType.SUBS);
        owned.add(purchase);
        toDeliver.put(sku, purchase);
        return purchase;
    }

    /** Stand-in only (test hook): forget every test purchase. */
    public static synchronized void resetTestPurchases() {
        owned.clear();
        toDeliver.clear();
    }

    /**
     * Never reports onBillingServiceDisconnected, unlike Play Billing, which calls it when the
     * connection to the store drops.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        post(() -> {
            List<SkuDetails> list = new ArrayList<>();
            // Every requested SKU comes back priced at PRICE, even when not ready; Play Billing
            // returns only the app's defined products and answers SERVICE_DISCONNECTED while not
            // connected.
            for (String sku : params.skus) list.add(new SkuDetails(sku, PRICE, params.type));
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
        });
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener responseListener) {
        post(() -> {
            List<Purchase> list = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (Purchase purchase : owned) if (purchase.type.equals(skuType)) list.add(purchase);
            }
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        final String sku = params.skuDetails.getSku();
        post(() -> {
            Purchase purchase;
            synchronized (BillingClient.class) {
                purchase = toDeliver.remove(sku);
            }
            if (purchase != null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        post(() -> {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (BillingClient.class) {
                for (Purchase purchase : owned) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        purchase.acknowledged = true;
                        code = BillingResponseCode.OK;
                    }
                }
            }
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
        });
    }

    private void post(final Runnable answer) {
        main.post(() -> {
            if (!ended) answer.run();
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // A missing listener or enablePendingPurchases call is accepted here; Play Billing's
            // build() throws for either.
            return new BillingClient(listener);
        }
    }
}
