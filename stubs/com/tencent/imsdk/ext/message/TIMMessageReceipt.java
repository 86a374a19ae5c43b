// Stand-in for the Tencent IM SDK (imsdk 5.1.62): "the peer has read this conversation up to getTimestamp()".
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;

public class TIMMessageReceipt {
    private final TIMConversation conversation;
    private final long timestamp;

    /** Stand-in only (made by TIMStandIn): conversation = the receiver's conversation with the reader. */
    public TIMMessageReceipt(TIMConversation conversation, long timestamp) {
        this.conversation = conversation;
        this.timestamp = timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
