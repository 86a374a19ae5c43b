/*
 * Presenter-facing contract for a paged user list: the loading state, the first and later pages, a
 * switch for further paging, and row taps.
 */
package mvp;

import android.content.Context;

import java.util.List;

import app.model.UserInfo;

/**
 * A paged user list (likes me, viewed me, matches, my likes): a reload replaces it, a page is
 * appended.
 */
public interface DataView {
    Context getContext();

    void setLoading(boolean loading);

    void showUsers(List<UserInfo> users);

    void showMoreUsers(List<UserInfo> users);

    void setLoadMoreEnabled(boolean enabled);

    void onUserClick(UserInfo user);
}
