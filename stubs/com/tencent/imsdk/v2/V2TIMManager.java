// Stand-in for the Tencent IM SDK (imsdk 5.1.62): V2 entry point; only the conversation manager is offered.
package com.tencent.imsdk.v2;

public class V2TIMManager {
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();

    private V2TIMManager() {
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }
}
