/*
 * Operations ConversationListPresenter uses to change the displayed list: replace it with a first
 * page, append later pages, merge updates with optional sorting, and remove one entry.
 */
package app.core;

import com.tencent.imsdk.v2.V2TIMConversation;

import java.util.List;

public interface ConversationListView {

    void replaceConversations(List<V2TIMConversation> conversations);

    void appendConversations(List<V2TIMConversation> conversations);

    void updateConversations(List<V2TIMConversation> conversations, boolean sort);

    void removeConversation(V2TIMConversation conv);

}
