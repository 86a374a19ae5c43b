/*
 * Receives success or failure of an Instagram account connection attempt.
 */
package app.account;

import base.PublishView;

public interface InstagramView extends PublishView {
    void onInstagramConnectFailed();

    void onInstagramConnected();
}
