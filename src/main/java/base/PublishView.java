/*
 * Presenter-facing view contract; setRetryVisible defaults to doing nothing, so views without a
 * retry control need not implement it.
 */
package base;

import android.content.Context;

/**
 * The view side that presenters report to: context, loading state and the retry control.
 */
public interface PublishView {
    Context getContext();

    void showLoading(boolean show);

    /** Shown when a call failed for want of network. */
    default void setRetryVisible(boolean visible) {
    }
}
