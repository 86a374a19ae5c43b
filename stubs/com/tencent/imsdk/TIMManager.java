// Stand-in for the Tencent IM SDK (imsdk 5.1.62): entry point (init, login/logout, conversations, message listeners).
package com.tencent.imsdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * login checks the user signature: it must equal TIMStandIn.sigFor(identifier) (hex HMAC-SHA256 of the
 * identifier, see TIMStandIn), else onError(70001, "sig invalid"); before init: onError(6013, ...).
 * Callbacks run on the main looper.
 */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private volatile String loginUser = "";
    private volatile TIMUserConfig userConfig = new TIMUserConfig();
    private TIMSdkConfig sdkConfig;
    private TIMOfflinePushSettings offlinePushSettings = new TIMOfflinePushSettings();

    public static TIMManager getInstance() {
        return instance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        // The context is ignored and init always returns true here, while the real SDK starts its
        // service from that context.
        this.sdkConfig = config;
        return true;
    }

    /** Never null: a default config exists from the start. */
    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void login(final String identifier, String userSig, final TIMCallBack cb) {
        if (sdkConfig == null) {
            TIMStandIn.fail(cb, 6013, "sdk not initialized");
        } else if (identifier == null || identifier.isEmpty() || !TIMStandIn.sigFor(identifier).equals(userSig)) {
            TIMStandIn.fail(cb, 70001, "sig invalid");
        } else {
            TIMStandIn.post(() -> {
                loginUser = identifier;
                if (cb != null) cb.onSuccess();
            });
        }
    }

    /** Messages stay in the store; they are there again after the next login of the same user. */
    public void logout(final TIMCallBack cb) {
        TIMStandIn.post(() -> {
            loginUser = "";
            if (cb != null) cb.onSuccess();
        });
    }

    /** "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    /** The logged-in user's conversations that hold messages, latest message first. */
    public List<TIMConversation> getConversationList() {
        return TIMStandIn.conversations(loginUser);
    }

    /** A handle for the logged-in user's conversation with peer (acts for whoever is logged in when called). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(null, type, peer);
    }

    /** Deletes the conversation with its messages and draft. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return !loginUser.isEmpty() && TIMStandIn.delete(loginUser, type, peer);
    }

    /** Kept for the account; the stand-in sends no offline push either way. */
    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }

    void reset() {
        loginUser = "";
        messageListeners.clear();
        userConfig = new TIMUserConfig();
    }
}
