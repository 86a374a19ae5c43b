/*
 * Contract a presenter uses to switch a screen's loading indicator on and off.
 */
package base;

import android.content.Context;

/**
 * A screen that a presenter reports its loading state to.
 */
public interface LoadingView {
    Context getContext();

    void showLoading(boolean show);
}
