// Stand-in for the Tencent IM SDK (imsdk 5.1.62): a message (list of elements) as kept by the in-process store (TIMStandIn).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong nextId = new AtomicLong(1);

    final List<TIMElem> elems;
    final long uniqueId;
    String sender;
    long time;
    long seq;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    boolean self = true;
    boolean read = true;
    boolean peerRead;
    TIMConversation conversation;
    private TIMMessageOfflinePushSettings offlinePushSettings;

    public TIMMessage() {
        elems = new ArrayList<>();
        uniqueId = nextId.getAndIncrement();
        sender = TIMManager.getInstance().getLoginUser();
        time = System.currentTimeMillis() / 1000;
    }

    /** The other side's copy of a sent message: same id, elements, sender and time. */
    TIMMessage(TIMMessage sent) {
        elems = new ArrayList<>(sent.elems);
        uniqueId = sent.uniqueId;
        sender = sent.sender;
        time = sent.time;
        offlinePushSettings = sent.offlinePushSettings;
    }

    /** Returns 0 when added, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    /** Null when i is out of range. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    /** Set when the message is created; the sender's and the receiver's copies share it. */
    public long getMsgUniqueId() {
        return uniqueId;
    }

    /** Seconds since the epoch: creation time, then the send time. */
    public long timestamp() {
        return time;
    }

    /** For own messages: whether the peer has read them. */
    public boolean isPeerReaded() {
        return peerRead;
    }

    /** The conversation the message is stored in; null before it is sent or delivered. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }
}
