/*
 * Sells and restores one monthly subscription through the Play Billing client and registers each
 * owned purchase with a Parse cloud function. connect must run first: it builds the client with
 * this object as the purchase listener and, once setup finishes, loads the product details and
 * restores owned subscriptions. launchPurchaseFlow reads the details cached by querySkuDetails.
 * Completed purchases come back through onPurchasesUpdated, which registers them via
 * registerPurchase and acknowledges them. Progress and results reach the BillingListener; uid and
 * action set through the setters are sent with every registration, and after disconnect clears the
 * listener, pending callbacks skip listener updates.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.torletor.onenight.ui.main.MainActivity;

import app.session.UserSession;

import common.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private BillingClient billingClient;

    /**
     * Whatever list the last details query returned; launchPurchaseFlow treats null as not loaded
     * yet.
     */
    List<SkuDetails> skuDetailsList;

    /**
     * Last found entry for the monthly product, updated only when a listener is attached at query
     * time.
     */
    SkuDetails skuDetails;
    /**
     * Sent with each registration, so it must be set through setUid before purchases arrive or
     * null is sent.
     */
    String uid;

    boolean connected = false;

    BillingListener listener;

    /**
     * Captured once at construction; restorePurchases reads is_vip from this object.
     */
    ParseUser user;

    /**
     * Forwarded unchanged to the cloud function with every registration.
     */
    int action;

    /**
     * Does not touch billing; connect must be called before any query or purchase method, since
     * they all dereference billingClient.
     */
    public BillingManager(BillingListener listener) {
        this.listener = listener;

        user = ParseUser.getCurrentUser();
    }

    /**
     * Only purchases in the PURCHASED state (not pending) that contain the monthly product are
     * handled. Registration is started before acknowledgement and both run asynchronously, so
     * acknowledgement does not wait for the server call. Already acknowledged purchases are still
     * registered but not acknowledged again.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            List<String> productIds = purchase.getSkus();
            if (productIds != null && productIds.contains("sub.one.month199")) {
                registerPurchase(purchase, "sub.one.month199");

                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // The toast appears whatever result code the acknowledgement returns.
                            ToastUtil.show("purchase acknowledged");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // When the listener is a MainActivity every update is ignored, including cancellations and
        // errors, so nothing here clears its loading state.
        if (listener != null && listener instanceof MainActivity) {
            return;
        }

        // An OK code with a null list fails this test and falls through to the last branch,
        // showing "error code:0" and clearing loading.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            ToastUtil.show("user canceled.");

            if (listener != null) listener.setLoading(false);
        } else {
            // Handle any other error codes.
            ToastUtil.show("error code:" + billingResult.getResponseCode());
            if (listener != null) listener.setLoading(false);
        }
    }

    /**
     * Asks for the single monthly subscription; the callback stores whatever list arrives
     * regardless of the result code.
     */
    public void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("sub.one.month199");

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        skuDetailsList = list;
                        // Without a listener the list is still cached, but skuDetails and the
                        // price are left as they were.
                        if (listener != null) {
                            skuDetails = findSkuDetails(list, "sub.one.month199");
                            if (skuDetails != null) listener.onPriceLoaded(skuDetails.getPrice());

                        }
                    }
                });
    }

    /**
     * Returns the first entry whose SKU equals sku, or null for a null or empty list or when nothing
     * matches.
     */
    public SkuDetails findSkuDetails(List<SkuDetails> list, String sku) {
        if (list!=null&&list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (sku.equals(list.get(i).getSku())) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh client on each call and starts connecting; launchPurchaseFlow calls it again
     * to retry after a failure.
     */
    public void connect(Context context) {
        billingClient = BillingClient
                .newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Set even when setup reports an error code, and both follow-up queries run either
                // way.
                connected = true;

                querySkuDetails();
                // 查询是否有订阅
                restorePurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * Afterwards any method that uses billingClient throws NullPointerException until connect is
     * called again.
     */
    public void disconnect() {
        billingClient.endConnection();
        billingClient = null;

        listener = null;
    }

    /**
     * Turns loading on; each failure path turns it off and shows a toast, while a successful
     * launch leaves it on until onPurchasesUpdated or the registration callback ends it.
     */
    public void launchPurchaseFlow(Activity activity, String productId, int days) {
        if (listener != null) listener.setLoading(true);

        SkuDetails skuDetails = null;
        // Only days == 0 looks up product details; any other value leaves skuDetails null and ends
        // in the not-found branch below.
        if (days == 0) {
            // No query result yet: start one and ask the user to retry rather than waiting for it.
            if (skuDetailsList == null) {
                querySkuDetails();
                ToastUtil.show("Did not get the product,please try again later.");
                if (listener != null) listener.setLoading(false);
                return;
            }
            skuDetails = findSkuDetails(skuDetailsList, productId);
        }

        if (billingClient.isReady()) {
            if (skuDetails != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {

                } else {
                    // Reconnects before asking the user to retry, which rebuilds the client and
                    // queries details and purchases again once setup finishes.
                    connect(activity);
                    ToastUtil.show("Launch billing error,please try again later.code:" + responseCode);
                    if (listener != null) listener.setLoading(false);
                }
            } else {
                querySkuDetails();
                ToastUtil.show("Did not get monthly product,please try again later.");
                if (listener != null) listener.setLoading(false);
            }
        } else {
            connect(activity);
            ToastUtil.show("service not ready,please try again later.");
            if (listener != null) listener.setLoading(false);
        }
    }

    /**
     * Loading is switched on here and off in the callback, so a purchase started by
     * launchPurchaseFlow stays in loading until the server answers.
     */
    public void registerPurchase(Purchase purchase, String productId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", purchase.getPurchaseToken());
        map.put("product_id", productId);
        map.put("package_name", purchase.getPackageName());
        map.put("uid", uid);
        map.put("action", action);

        if (listener != null) listener.setLoading(true);
        ParseCloud.callFunctionInBackground("sb_register_google", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object param, ParseException e) {
                if (listener != null) listener.setLoading(false);
                if (e == null) {
                    // The session refresh is started with a null callback before onPurchased, so
                    // the listener is not made to wait for it.
                    UserSession.instance.refreshCurrentUser(null);

                    if (listener != null) listener.onPurchased(purchase);
                } else {
                    if (listener != null) listener.onError(e.getMessage());
                }
            }
        });
    }

    // Registers owned subscription purchases for a user who is not VIP yet.
    public void restorePurchases() {

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {

                        Purchase purchase = list.get(i);
                        List<String> skus = purchase.getSkus();
                        if (!skus.contains("sub.one.month199")) {
                            continue;
                        }

                        int state = purchase.getPurchaseState();

                        if (state == Purchase.PurchaseState.PURCHASED) {
                            // Registration is skipped when no user was logged in at construction
                            // or is_vip is already true; unlike handlePurchase, this path never
                            // acknowledges the purchase.
                            if (user != null && !user.getBoolean("is_vip")) {
                                registerPurchase(purchase, "sub.one.month199");
                            }
                        } else if (state == Purchase.PurchaseState.PENDING) {

                        } else if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {

                        }
                    }
                }
            }
        });
    }

    public void onResume() {

    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
