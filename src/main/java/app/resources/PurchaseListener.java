/*
 * Single-callback interface that hands the re-fetched UserInfo to listeners.
 */
package app.resources;

import app.model.UserInfo;

/**
 * Told when the current user was re-fetched, e.g. after a purchase changed its VIP state.
 */
public interface PurchaseListener {
    void onUserUpdated(UserInfo user);
}
