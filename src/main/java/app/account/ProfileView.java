/*
 * Profile screen callbacks for refreshed, updated and newly registered accounts.
 */
package app.account;

import base.PublishView;

public interface ProfileView extends PublishView {
    void onRefresh();
    void onProfileUpdated();

    void goToMain();
}
