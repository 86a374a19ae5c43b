/*
 * Loads user lists and runs per-user actions through Parse cloud functions, then hands the results
 * to whichever view this instance was built with: a match list, a nearby list, a
 * liked/matched/viewed list or a profile. The match and nearby loads send the session location
 * plus the age, gender and orientation filters from PreferenceStore; the other lists send only
 * skip and page size. Callbacks check their view for null because the detach methods may clear it
 * mid-request. All list loads share one loading flag and one pageIndex, so a refresh resets paging
 * and a pending request blocks every load that checks the flag.
 */
package app.match;

import android.text.TextUtils;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.torletor.onenight.MyApplication;
import com.torletor.onenight.R;

import common.ToastUtil;

import java.util.HashMap;
import java.util.List;

import app.session.UserSession;
import app.model.UserInfo;
import app.model.ExtendUserObject;
import app.model.VideoObject;
import app.util.SessionErrorHandler;
import app.util.PreferenceStore;
import mvp.DataView;
import views.MatchListView;
import views.NearbyView;
import views.ProfileView;
import views.UserActionView;

/**
 * 列表presenter
 */
public class UserListPresenter implements MatchContract{

    /**
     * Only the field matching the constructor used is set; the other view fields stay null.
     */
    MatchListView listView;
    NearbyView nearbyView;
    DataView likeView;
    ProfileView profileView;

    /**
     * Page size for get_list2 and also the skip step: page n starts at n * 31, so the second page
     * skips 31.
     */
    private int nearbyPageSize = 31;
    /**
     * The match list asks for 100 users in one request and sends no skip.
     */
    private int matchPageSize = 100;
    /**
     * Page size for the liked-me, matched-me, viewed-me and my-likes lists.
     */
    private int likePageSize = 30;
    /**
     * Each full reload resets this to 0 and each successful response adds one; only loadNearbyPage
     * builds its skip from it, while the other paged loads take skip from the caller.
     */
    private int pageIndex;
    /**
     * Set only when the list or profile view also implements UserActionView; it receives like
     * results and dislike refreshes.
     */
    private UserActionView userActionView;
    /**
     * True from sending a list request until its callback runs; methods that check it return at
     * once instead of starting a second request.
     */
    private boolean loading;

    /**
     * With no view set, only the calls that null-check their view before use work, such as
     * setLiked, dislike and setBlocked.
     */
    public UserListPresenter(){

    }

    public UserListPresenter(MatchListView view) {
        listView = view;
        if (view instanceof UserActionView)
            userActionView = (UserActionView) view;
    }

    public UserListPresenter(NearbyView view) {
        nearbyView = view;
    }

    public UserListPresenter(DataView view) {
        likeView = view;
    }

    public UserListPresenter(ProfileView view) {
        profileView = view;
        if (view instanceof UserActionView)
            userActionView = (UserActionView) view;
    }

    /**
     * Each detach method clears only its own view; detach() handles the match list view.
     */
    public void detachNearbyView() {
        nearbyView = null;
    }

    public void detachProfileView() {
        profileView = null;
        userActionView = null;
    }

    public void detachLikeView() {
        likeView = null;
    }

    /**
     * profileView must be set when this is called, since the loading state is switched on before
     * the request is sent.
     */
    public void fetchUser(String otUid) {
        profileView.setLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("ot_uid", otUid);
        ParseCloud.callFunctionInBackground("get_user", params, new FunctionCallback<UserInfo>() {
            @Override
            public void done(UserInfo object, ParseException e) {
                // If the profile view was detached meanwhile, the result is dropped and no toast
                // appears.
                if (profileView == null)
                    return;
                profileView.setLoading(false);
                if (e == null) {
                    profileView.showUser(object);
                } else {
                    // Errors show the server's message text as is.
                    ToastUtil.showText(e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as fetchUser but without a loading state; the view must still be attached when the
     * reply comes.
     */
    public void fetchEtd(String ouid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ot_uid", ouid);
        ParseCloud.callFunctionInBackground("get_etd", params, new FunctionCallback<ExtendUserObject>() {
            @Override
            public void done(ExtendUserObject object, ParseException e) {
                if (profileView == null)
                    return;
                if (e == null) {
                    profileView.showEtd(object);
                } else {
                    ToastUtil.showText(e.getMessage());
                }
            }
        });
    }

    /**
     * Restarts the nearby list from page 0 within km of the session location; without a location
     * the view's detach is called and nothing is requested.
     */
    public void loadNearby(int km) {
        UserSession userSession = UserSession.instance;
        // nearbyView must be non-null here, since both branches use it.
        if (!userSession.hasLocation()) {
            nearbyView.detach();
            return;
        }
        pageIndex = 0;
        HashMap<String, Object> params = new HashMap<>();
        // Always 0 here, because pageIndex was just reset.
        params.put("skip", (pageIndex) * nearbyPageSize);
        params.put("page_size", nearbyPageSize);
        params.put("loc", userSession.getLocation());
        params.put("is_pass_loc", userSession.hasPinnedLocation());
        params.put("distance", km);
        params.put("a_s", PreferenceStore.getStartAge(MyApplication.getInstance()));
        params.put("a_e", PreferenceStore.getEndAge(MyApplication.getInstance()));
        params.put("s_g", PreferenceStore.getShowGender(MyApplication.getInstance()));
        params.put("ori", PreferenceStore.getOrientation(MyApplication.getInstance()));
        params.put("infinity", PreferenceStore.isInfinity(MyApplication.getInstance()));
        nearbyView.setLoading(true);
        // Set without being checked first, so a full reload still starts while a page load is
        // pending.
        loading = true;
        ParseCloud.callFunctionInBackground("get_list2", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                if (nearbyView == null)
                    return;
                nearbyView.setLoading(false);
                loading = false;
                if (e == null) {
                    nearbyView.showNearby(users);
                    // After the first page pageIndex is 1, so the next loadNearbyPage skips 31.
                    pageIndex++;
                } else {
                    SessionErrorHandler.handleParseError(nearbyView.getContext(), e);
                }
            }
        });
    }

    /**
     * Reloads the liked-me list from skip 0; does nothing while any list request is pending.
     */
    public void loadLikedMe() {
        if (loading)
            return;
        loading = true;
        if (likeView != null)
            likeView.setLoading(true);
        pageIndex = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", (pageIndex) * likePageSize);
        params.put("page_size", likePageSize);
        loading = true;
        ParseCloud.callFunctionInBackground("like_me2", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                // Cleared before the view check, so a view detached mid-request does not block
                // later loads.
                loading = false;
                if (likeView != null) {
                    likeView.setLoading(false);
                    if (e == null) {
                        likeView.showUsers(users);
                        pageIndex++;
                    } else {
                        SessionErrorHandler.handleParseError(likeView.getContext(), e);
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadLikedMe, for the match_me list.
     */
    public void loadMatchedMe() {
        if (loading)
            return;
        loading = true;
        if (likeView != null)
            likeView.setLoading(true);
        pageIndex = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", (pageIndex) * likePageSize);
        params.put("page_size", likePageSize);
        ParseCloud.callFunctionInBackground("match_me", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                loading = false;
                if (likeView != null) {
                    likeView.setLoading(false);
                    if (e == null) {
                        likeView.showUsers(users);
                        pageIndex++;
                    } else {
                        SessionErrorHandler.handleParseError(likeView.getContext(), e);
                    }
                }
            }
        });
    }


    /**
     * Fetches the next nearby page from the shared pageIndex: after the first load and one more
     * page, pageIndex is 2 and skip is 62. It uses setPageLoading, a loading state separate from
     * the full reload's.
     */
    public void loadNearbyPage(int km) {
        if (loading)
            return;
        UserSession userSession = UserSession.instance;
        if (!userSession.hasLocation()) {
            nearbyView.detach();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", (pageIndex) * nearbyPageSize);
        params.put("page_size", nearbyPageSize);
        params.put("loc", userSession.getLocation());
        params.put("is_pass_loc", userSession.hasPinnedLocation());
        params.put("distance", km);
        params.put("a_s", PreferenceStore.getStartAge(MyApplication.getInstance()));
        params.put("a_e", PreferenceStore.getEndAge(MyApplication.getInstance()));
        params.put("s_g", PreferenceStore.getShowGender(MyApplication.getInstance()));
        params.put("ori", PreferenceStore.getOrientation(MyApplication.getInstance()));
        params.put("infinity", PreferenceStore.isInfinity(MyApplication.getInstance()));
        nearbyView.setPageLoading(true);
        loading = true;
        ParseCloud.callFunctionInBackground("get_list2", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                if (nearbyView == null)
                    return;
                nearbyView.setPageLoading(false);
                loading = false;
                if (e == null) {
                    // Results are added through appendNearby, unlike showNearby used by the full
                    // reload.
                    nearbyView.appendNearby(users);
                    pageIndex++;
                } else {
                    SessionErrorHandler.handleParseError(nearbyView.getContext(), e);
                }
            }
        });
    }

    /**
     * skip comes from the caller, e.g. 30 after one full page of 30, and the results go to
     * showMoreUsers.
     */
    public void loadLikedMePage(int skip) {
        if (loading)
            return;
        loading = true;
        if (likeView != null)
            likeView.setLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", skip);
        params.put("page_size", likePageSize);
        loading = true;
        ParseCloud.callFunctionInBackground("like_me2", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                loading = false;
                if (likeView != null) {
                    likeView.setLoading(false);
                    if (e == null) {
                        likeView.showMoreUsers(users);
                        pageIndex++;
                    } else {
                        SessionErrorHandler.handleParseError(likeView.getContext(), e);
                    }
                }
            }
        });
    }

    /**
     * Paged form of loadMatchedMe, with skip from the caller.
     */
    public void loadMatchedMePage(int skip) {
        if (loading)
            return;
        loading = true;
        if (likeView != null)
            likeView.setLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", skip);
        params.put("page_size", likePageSize);
        ParseCloud.callFunctionInBackground("match_me", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                loading = false;
                if (likeView != null) {
                    likeView.setLoading(false);
                    if (e == null) {
                        likeView.showMoreUsers(users);
                        pageIndex++;
                    } else {
                        SessionErrorHandler.handleParseError(likeView.getContext(), e);
                    }
                }
            }
        });
    }

    /**
     * Paged form of refreshMyLikes; the flag is checked first, then set just before the request.
     */
    public void loadMyLikesPage(int skip) {
        if (loading)
            return;
        if (likeView != null)
            likeView.setLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", skip);
        params.put("page_size", likePageSize);
        loading = true;
        ParseCloud.callFunctionInBackground("my_like", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                loading = false;
                if (likeView != null) {
                    likeView.setLoading(false);
                    if (e == null) {
                        likeView.showMoreUsers(users);
                        pageIndex++;
                    } else {
                        SessionErrorHandler.handleParseError(likeView.getContext(), e);
                    }
                }
            }
        });
    }

    /**
     * Paged form of refreshViewedMe, with skip from the caller.
     */
    public void loadViewedMePage(int skip) {
        if (loading)
            return;
        loading = true;
        if (likeView != null)
            likeView.setLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", skip);
        params.put("page_size", likePageSize);
        ParseCloud.callFunctionInBackground("view_me2", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                loading = false;
                if (likeView != null) {
                    likeView.setLoading(false);
                    if (e == null) {
                        likeView.showMoreUsers(users);
                        pageIndex++;
                    } else {
                        SessionErrorHandler.handleParseError(likeView.getContext(), e);
                    }
                }
            }
        });
    }

    /**
     * 刷新我喜欢的用户列表
     */
    public void refreshMyLikes() {
        // Reloads the my_like list from skip 0 and passes the results to showUsers.
        if (loading)
            return;
        if (likeView != null)
            likeView.setLoading(true);
        pageIndex = 0;
        loading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", (pageIndex) * likePageSize);
        params.put("page_size", likePageSize);
        ParseCloud.callFunctionInBackground("my_like", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                loading = false;
                if (likeView != null) {
                    likeView.setLoading(false);
                    if (e == null) {
                        likeView.showUsers(users);
                        pageIndex++;
                    } else {
                        SessionErrorHandler.handleParseError(likeView.getContext(), e);
                    }
                }
            }
        });
    }

    /**
     * A null or empty id does nothing; the video is shown only if the call succeeded and the
     * profile view is still attached, and failures are silent.
     */
    public void fetchVideo(String vid) {
        if (TextUtils.isEmpty(vid))
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("vid", vid);
        ParseCloud.callFunctionInBackground("get_my_v", params, new FunctionCallback<VideoObject>() {
            @Override
            public void done(VideoObject video, ParseException e) {
                if (profileView != null && e == null) {
                    profileView.showVideo(video);
                }
            }
        });
    }

    /**
     * Reloads the view_me2 list from skip 0, replacing the shown users through showUsers.
     */
    public void refreshViewedMe() {
        if (loading)
            return;
        loading = true;
        if (likeView != null)
            likeView.setLoading(true);
        pageIndex = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", (pageIndex) * likePageSize);
        params.put("page_size", likePageSize);
        ParseCloud.callFunctionInBackground("view_me2", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                loading = false;
                if (likeView != null) {
                    likeView.setLoading(false);
                    if (e == null) {
                        likeView.showUsers(users);
                        pageIndex++;
                    } else {
                        SessionErrorHandler.handleParseError(likeView.getContext(), e);
                    }
                }
            }
        });
    }

    /**
     * 屏蔽或解除屏蔽
     *
     * @param unblock   为true执行解除屏蔽
     */
    public void setBlocked(UserInfo otherUser, boolean unblock) {
        // A null user does nothing, not even the loading state.
        if (otherUser == null)
            return;
        if (profileView != null)
            profileView.setLoading(true);
        // One request serves both actions; only the cloud function name differs.
        String func = unblock ? "unblock" : "block";
        HashMap<String, Object> params = new HashMap<>();
        params.put("ot_uid", otherUser.getObjectId());
        ParseCloud.callFunctionInBackground(func, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (profileView != null)
                    profileView.setLoading(false);
                if (e == null) {
                    // The session user is refreshed after either action, but the profile reloads
                    // only after a block; an unblock only shows the toast.
                    UserSession.instance.refreshCurrentUser(null);
                    if (!unblock && profileView != null) {
                        profileView.refreshProfile();
                    }
                    // The success and error toasts appear even when the profile view has been
                    // detached.
                    ToastUtil.showResource(R.string.success);
                } else {
                    ToastUtil.showResource(R.string.error);
                }
            }
        });
    }

    /**
     * Sends the report text with the other user's id; on success both the session user and the
     * profile are refreshed.
     */
    public void reportUser(final UserInfo otherUser, String content) {
        if (otherUser == null)
            return;
        if (profileView != null)
            profileView.setLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("ot_uid", otherUser.getObjectId());
        params.put("desc", content);
        ParseCloud.callFunctionInBackground("report_user_v2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (profileView != null)
                    profileView.setLoading(false);
                if (e == null) {
                    UserSession.instance.refreshCurrentUser(null);
                    if (profileView != null) {
                        profileView.refreshProfile();
                    }
                    ToastUtil.showResource(R.string.success);

                } else {
                    ToastUtil.showText(e.getMessage());
                }
            }
        });
    }

    /**
     * otherUser must be non-null; the call gives no UI feedback, and errors are handled only while
     * a profile view is attached.
     */
    public void viewOther(UserInfo otherUser) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ot_uid", otherUser.getObjectId());
        ParseCloud.callFunctionInBackground("view_other", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e != null) {
                    if (profileView != null)
                        SessionErrorHandler.handleParseError(profileView.getContext(), e);
                }

            }
        });
    }


    /**
     * Loads up to 100 match candidates around the session location; it sends the stored
     * last-viewed user id, so listView must be set, and on success pageIndex becomes 1.
     */
    @Override
    public void loadMatches() {
        UserSession userSession = UserSession.instance;
        if (!userSession.hasLocation()) {
            listView.detach();
            return;
        }
        pageIndex = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_size", matchPageSize);
        params.put("loc", userSession.getLocation());
        params.put("is_pass_loc", userSession.hasPinnedLocation());
        params.put("lv_uid", PreferenceStore.getLastUser(listView.getContext()));
        params.put("a_s", PreferenceStore.getStartAge(MyApplication.getInstance()));
        params.put("a_e", PreferenceStore.getEndAge(MyApplication.getInstance()));
        params.put("s_g", PreferenceStore.getShowGender(MyApplication.getInstance()));
        params.put("ori", PreferenceStore.getOrientation(MyApplication.getInstance()));
        listView.setLoading(true);
        loading = true;
        ParseCloud.callFunctionInBackground("get_match_list", params, new FunctionCallback<List<UserInfo>>() {
            @Override
            public void done(List<UserInfo> users, ParseException e) {
                if (listView == null)
                    return;
                listView.setLoading(false);
                loading = false;
                if (e == null) {
                    pageIndex++;
                    listView.setMatches(users);
                } else {
                    // Errors go through handleCallbackError with the view itself, unlike the other
                    // lists, which pass a context to handleParseError.
                    SessionErrorHandler.handleCallbackError(listView, e);
                }
            }
        });
    }

    /**
     * Same as setLiked(otherUser, true).
     */
    @Override
    public void like(UserInfo otherUser) {
        setLiked(otherUser, true);
    }

    @Override
    public void dislike(UserInfo otherUser) {
        // A null user does nothing; otherwise the view is refreshed whether or not the call
        // failed.
        if (otherUser == null)
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("ot_uid", otherUser.getObjectId());
        ParseCloud.callFunctionInBackground("not_like", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (userActionView != null)
                    userActionView.refresh();
            }
        });
    }


    /**
     * Clears only the match list view and the action view; the nearby, like and profile views use
     * their own detach methods.
     */
    @Override
    public void detach() {
        listView = null;
        userActionView = null;
    }

    /**
     * 设置喜欢或取消喜欢
     */
    public void setLiked(UserInfo otherUser, boolean isLiked) {
        UserSession.instance.getCurrentUser();
        if (otherUser == null)
            return;
        // Kept final so that both callbacks can update the session's id sets after the reply.
        final String ouid = otherUser.getObjectId();
        otherUser.getUsername();
        if (isLiked) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("ot_uid", ouid);
            ParseCloud.callFunctionInBackground("like_other", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, ParseException e) {
                    if (e == null) {
                        // A like reply may be a list of matched user ids, which goes to the
                        // session; any other reply is ignored, and the liked id is still recorded.
                        if (o instanceof List) {
                            List<String> matchedUids = (List<String>) o;
                            UserSession.instance.setMatchUids(matchedUids);
                        }
                        UserSession.instance.addLikedUid(ouid);
                    }
                    // The view always hears the result, with e null on success, so it can tell a
                    // failure apart.
                    if (userActionView != null) {
                        userActionView.onLikeResult(true, ouid, e);
                    }
                }
            });

        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("ot_uid", ouid);
            ParseCloud.callFunctionInBackground("unlike_other", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, ParseException e) {
                    // An unlike also removes the user from the session's match ids; no view is
                    // told either way.
                    if (e == null) {
                        UserSession userSession = UserSession.instance;
                        userSession.removeLikedUid(ouid);
                        userSession.removeMatchUid(ouid);
                    }
                }
            });
        }
    }
}
