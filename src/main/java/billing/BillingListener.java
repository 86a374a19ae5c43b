/*
 * Callbacks through which billing reports errors, loading state, the loaded price and completed
 * purchases.
 */
package billing;

import com.android.billingclient.api.Purchase;

public interface BillingListener {
    void onError(String msg);

    void setLoading(boolean isLoading);

    void onPriceLoaded(String price);

    void onPurchased(Purchase purchase);
}
