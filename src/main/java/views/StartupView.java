/*
 * Start-up screen callback, fired when the user is new.
 */
package views;

import android.content.Context;

/**
 * Screen told by StartupCloudService when the server flags the user as new.
 */
public interface StartupView {
    Context getContext();

    void onNewUser();
}
