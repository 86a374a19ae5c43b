// Stand-in for the Tencent IM SDK (imsdk 5.1.62): a handle on one conversation of the in-process store (TIMStandIn).
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.List;

/**
 * Every call with a callback fails with 6014 ("not logged in") while no user is logged in; callbacks
 * run on the main looper.
 */
public class TIMConversation {
    /** The user whose side this is; null (handles from TIMManager.getConversation) = the logged-in user. */
    final String owner;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    /** The logged-in user if this handle may act for them, else null. */
    private String me() {
        String user = TIMManager.getInstance().getLoginUser();
        return user.isEmpty() || (owner != null && !owner.equals(user)) ? null : user;
    }

    /**
     * Stores the message in this conversation and in the peer's (there unread), then calls back
     * with the same message (status SendSucc). The sender's TIMMessageListeners are not called.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        String me = me();
        if (me == null) {
            msg.status = TIMMessageStatus.SendFail;
            TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMStandIn.send(me, type, peer, msg);
        TIMStandIn.post(() -> {
            msg.status = TIMMessageStatus.SendSucc;
            if (cb != null) cb.onSuccess(msg);
        });
    }

    /** Up to count messages older than lastMsg (the newest when null), newest first. */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        String me = me();
        if (me == null) {
            TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMStandIn.value(cb, TIMStandIn.history(me, type, peer, count, lastMsg));
    }

    public TIMMessage getLastMsg() {
        String me = me();
        return me == null ? null : TIMStandIn.last(me, type, peer);
    }

    /** Marks received messages read up to lastMsg (all when null); the peer gets a read receipt. */
    public void setReadMessage(TIMMessage lastMsg, TIMCallBack cb) {
        String me = me();
        if (me == null) {
            TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMStandIn.markRead(me, type, peer, lastMsg);
        TIMStandIn.ok(cb);
    }

    public long getUnreadMessageNum() {
        String me = me();
        return me == null ? 0 : TIMStandIn.unread(me, type, peer);
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public TIMMessageDraft getDraft() {
        String me = me();
        return me == null ? null : TIMStandIn.draft(me, type, peer);
    }

    /** A null draft clears it. */
    public void setDraft(TIMMessageDraft draft) {
        String me = me();
        if (me != null) TIMStandIn.setDraft(me, type, peer, draft);
    }

    public boolean hasDraft() {
        TIMMessageDraft draft = getDraft();
        return draft != null && !draft.getElems().isEmpty();
    }
}
