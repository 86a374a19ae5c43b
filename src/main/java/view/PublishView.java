/*
 * Callbacks the billing set-up uses to reach and update its screen.
 */
package view;

import android.content.Context;

/**
 * The VIP screen as its billing set-up sees it.
 */
public interface PublishView {
    void initView();

    Context getContext();

    void onBillingReady(boolean isReady);
}
