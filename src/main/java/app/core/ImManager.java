/*
 * Keeps the IM side of a session in step. login sets the IM profile and registers ImMessageSource
 * as the SDK's message and refresh listener. It also observes that source, so each event it
 * publishes reaches update, which may show a notification and always recounts. The recount walks
 * the conversation list page by page and pushes the total to every RefreshListener. logout undoes
 * the registrations, clears the notification and pushes zero.
 */
package app.core;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.model.UserInfo;
import app.session.UserSession;
import event.RefreshListener;

/**
 * Session side of the IM: listens for new messages once logged in, keeps the total unread count
 * and tells the unread listeners (message tab, main tab badge) whenever it changes.
 */
public class ImManager implements Observer {
    private static final ImManager instance = new ImManager();

    /**
     * Unread listeners and conversation listeners share this one list, and each object is held at
     * most once.
     */
    private final List<RefreshListener> listeners = new ArrayList<>();
    /**
     * Last total stored by setUnreadCount. It keeps its previous value when a recount fails.
     */
    private int unreadCount;

    public static ImManager getInstance() {
        return instance;
    }

    /**
     * Called once TIMManager.login succeeded. The IM profile (the name and avatar peers see in
     * their conversation list and chat title) is set from the Parse user.
     */
    public void login() {
        TIMManager manager = TIMManager.getInstance();
        UserInfo user = UserSession.instance.getCurrentUser();
        // A missing current user skips the profile update, but the listeners below are still
        // registered.
        if (user != null) {
            HashMap<String, Object> profile = new HashMap<>();
            profile.put(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK, user.getName());
            profile.put(TIMUserProfile.TIM_PROFILE_TYPE_KEY_FACEURL, user.getPhotoTinyUrl());
            TIMFriendshipManager.getInstance().modifySelfProfile(profile, null);
        }
        manager.getUserConfig().setRefreshListener(ImMessageSource.getInstance());
        // Removing before adding keeps ImMessageSource registered only once when login runs again.
        // The observer is handled the same way.
        manager.removeMessageListener(ImMessageSource.getInstance());
        manager.addMessageListener(ImMessageSource.getInstance());
        ImMessageSource.getInstance().deleteObserver(this);
        ImMessageSource.getInstance().addObserver(this);
        refreshUnreadCount();
    }

    public void logout() {
        // Listeners are detached before the SDK logout, so a message arriving meanwhile triggers
        // no notification or recount.
        TIMManager.getInstance().removeMessageListener(ImMessageSource.getInstance());
        ImMessageSource.getInstance().deleteObserver(this);
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.d("tim", "logout failed " + code + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
        NotificationHelper.getInstance().cancelNotification();
        // Pushes zero to every listener so badges clear at once, without asking the SDK.
        setUnreadCount(0);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Sums the unread counts of all conversations, page by page, then notifies the listeners.
     */
    public void refreshUnreadCount() {
        // With no logged-in IM user, before login or after logout, nothing is counted and the
        // stored total is left as it is.
        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            return;
        }
        countUnread(0, 0);
    }

    /**
     * nextSeq is the page cursor (0 for the first page) and counted is the sum so far. Each page
     * of up to 100 conversations adds its unread counts, then recurses with the cursor the SDK
     * returned if more remain. With 230 conversations the pages hold 100, 100 and 30, and only the
     * third call stores the total.
     */
    private void countUnread(long nextSeq, final int counted) {
        V2TIMManager.getConversationManager().getConversationList(nextSeq, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                int count = counted;
                if (result.getConversationList() != null) {
                    for (V2TIMConversation conversation : result.getConversationList()) {
                        count += conversation.getUnreadCount();
                    }
                }
                if (result.isFinished()) {
                    setUnreadCount(count);
                } else {
                    countUnread(result.getNextSeq(), count);
                }
            }

            // An error on any page abandons the whole count, so nothing is stored or pushed.
            @Override
            public void onError(int code, String desc) {
                Log.d("tim", "unread count failed " + code + desc);
            }
        });
    }

    private void setUnreadCount(int count) {
        unreadCount = count;
        // Iterates over a copy, so a listener may add or remove itself while being notified
        // without a ConcurrentModificationException.
        for (RefreshListener listener : new ArrayList<>(listeners)) {
            listener.onUnreadCountChanged(count);
        }
    }

    public void addUnreadListener(RefreshListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUnreadListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    public void addConversationListener(RefreshListener listener) {
        addUnreadListener(listener);
    }

    public void removeConversationListener(RefreshListener listener) {
        removeUnreadListener(listener);
    }

    /**
     * Turns the IM service's offline push for this account on or off.
     */
    public void setOfflinePushEnabled(boolean enabled) {
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(enabled);
        TIMManager.getInstance().setOfflinePushSettings(settings);
    }

    /**
     * A new message arrived or conversations changed: recount; for a received message, show a
     * notification while the app is in the background.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof TIMMessage) {
            TIMMessage message = (TIMMessage) arg;
            // isSelf marks messages sent by this account. Those, and any message that arrives
            // while an activity is started, raise no notification.
            if (!message.isSelf() && !ForegroundTracker.isForeground()) {
                NotificationHelper.getInstance().showNotification(message);
            }
        }
        // Also runs for null refresh events, so read-state changes update the badge too.
        refreshUnreadCount();
    }
}
