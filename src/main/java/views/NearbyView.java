/*
 * Nearby grid contract with two loading flags, one for a full refresh and one for a further page,
 * plus opening a user's detail on tap.
 */
package views;

import android.content.Context;

import java.util.List;

import app.model.UserInfo;

/**
 * Nearby grid: a refresh replaces the list, a page is appended. Without a location the view is
 * told to detach.
 */
public interface NearbyView {
    Context getContext();

    void detach();

    void setLoading(boolean loading);

    void setPageLoading(boolean loading);

    void showNearby(List<UserInfo> users);

    void appendNearby(List<UserInfo> users);

    void openDetail(UserInfo userInfo);
}
