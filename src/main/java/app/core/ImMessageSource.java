/*
 * Bridges the IM SDK callbacks to java.util.Observable. Each new message is published on its own,
 * and both refresh callbacks publish null.
 */
package app.core;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;

import java.util.List;
import java.util.Observable;

/**
 * Publishes every received IM message to its observers (ChatPresenter, ImManager), and null when
 * the IM service reports changed conversations (read state, new data). ImManager registers it
 * with TIMManager on login.
 */
public class ImMessageSource extends Observable implements TIMMessageListener, TIMRefreshListener {
    private static final ImMessageSource instance = new ImMessageSource();

    public static ImMessageSource getInstance() {
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            // Observable notifies only when the changed flag is set, and it clears the flag
            // afterwards, so the flag must be set before every message. A batch of three messages
            // produces three updates.
            setChanged();
            notifyObservers(message);
        }
        return false;
    }

    @Override
    public void onRefresh() {
        setChanged();
        notifyObservers(null);
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        setChanged();
        notifyObservers(null);
    }
}
