// Stand-in for the Tencent IM SDK (imsdk 5.1.62): V2 view of the logged-in user's conversations (same store as TIMManager).
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMStandIn;

import java.util.ArrayList;
import java.util.List;

/** Calls while nobody is logged in fail with 6014; callbacks run on the main looper. */
public class V2TIMConversationManager {

    V2TIMConversationManager() {
    }

    /** One slot: the last listener set gets the events. */
    public void setConversationListener(V2TIMConversationListener listener) {
        TIMStandIn.setConversationListener(listener);
    }

    /**
     * A page of conversations, latest message first: nextSeq is the offset (0 = first page); the
     * result's getNextSeq() is the next offset, isFinished() says whether the last page was reached.
     */
    public void getConversationList(long nextSeq, int count, final V2TIMValueCallback<V2TIMConversationResult> cb) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            TIMStandIn.post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        List<TIMConversation> all = TIMManager.getInstance().getConversationList();
        // Here nextSeq is a plain offset clamped into the list, so any number returns a page; in
        // the real SDK it is a cursor, passed back only as the last result gave it.
        int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
        int to = Math.min(all.size(), from + Math.max(count, 0));
        List<V2TIMConversation> page = new ArrayList<>();
        for (int i = from; i < to; i++) page.add(new V2TIMConversation(all.get(i)));
        final V2TIMConversationResult result = new V2TIMConversationResult(page, to >= all.size() ? 0 : to, to >= all.size());
        TIMStandIn.post(() -> cb.onSuccess(result));
    }

    /** Deletes the conversation ("c2c_" + userID) with its messages; cb may be null. */
    public void deleteConversation(String conversationID, final V2TIMCallback cb) {
        TIMManager manager = TIMManager.getInstance();
        final boolean loggedIn = !manager.getLoginUser().isEmpty();
        if (loggedIn) {
            boolean group = conversationID.startsWith("group_");
            manager.deleteConversationAndLocalMsgs(group ? TIMConversationType.Group : TIMConversationType.C2C,
                    conversationID.substring(conversationID.indexOf('_') + 1));
        }
        if (cb != null) {
            TIMStandIn.post(() -> {
                if (loggedIn) cb.onSuccess();
                else cb.onError(6014, "not logged in");
            });
        }
    }
}
