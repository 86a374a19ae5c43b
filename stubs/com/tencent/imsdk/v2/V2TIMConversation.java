// Stand-in for the Tencent IM SDK (imsdk 5.1.62): a V2 conversation, a snapshot taken when it is handed out.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;

public class V2TIMConversation {
    private final String conversationID;
    private final String userID;
    private final String showName;
    private final String faceUrl;
    private final int unreadCount;
    private final V2TIMMessage lastMessage;

    /** Stand-in only (made by TIMStandIn and V2TIMConversationManager). */
    public V2TIMConversation(TIMConversation conversation) {
        userID = conversation.getPeer();
        // A group conversation keeps its group id in userID here, while the real class gives a
        // group's id through getGroupID.
        conversationID = (conversation.getType() == TIMConversationType.Group ? "group_" : "c2c_") + userID;
        TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(userID);
        String nick = profile == null ? null : profile.getNickName();
        showName = nick == null || nick.isEmpty() ? userID : nick;
        faceUrl = profile == null ? null : profile.getFaceUrl();
        unreadCount = (int) conversation.getUnreadMessageNum();
        TIMMessage last = conversation.getLastMsg();
        lastMessage = last == null ? null : new V2TIMMessage(last);
    }

    /** "c2c_" + userID. */
    public String getConversationID() {
        return conversationID;
    }

    public String getUserID() {
        return userID;
    }

    /** The peer's profile nickname, else its user id. */
    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
