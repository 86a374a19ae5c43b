// Stand-in for the Tencent IM SDK (imsdk 5.1.62): V2 conversation events of the logged-in user (methods optional).
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
    /** A conversation got its first message. */
    public void onNewConversation(List<V2TIMConversation> conversationList) {
    }

    /** A conversation got a message or was read. */
    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
