/*
 * Loads the signed-in user's IM conversations in pages of up to 100 and passes only non-empty ones
 * to a ConversationListView, replacing the list with the first page and appending later ones. The
 * constructor registers it as the SDK's conversation listener, and changed or new conversations
 * are forwarded to the view for a sorted merge. nextSeq carries the paging position from
 * loadConversations to loadMoreConversations. detach() clears the view so late callbacks are
 * dropped.
 */
package app.core;

import android.text.TextUtils;

import app.session.UserSession;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

public class ConversationListPresenter extends V2TIMConversationListener{

    private ConversationListView view;
    /**
     * Position of the next page; 0 means no further page, which blocks loadMoreConversations until
     * loadConversations sets it again.
     */
    private long nextSeq = 0;
    /**
     * Prevents overlapping page requests; cleared in both callbacks.
     */
    private boolean loadingMore = false;

    public ConversationListPresenter(ConversationListView view) {
        this.view = view;
        V2TIMManager.getConversationManager().setConversationListener(this);
    }

    /**
     * Asks the SDK to delete without a callback and removes the entry from the view at once,
     * whether or not the deletion succeeds.
     */
    public void removeConversation(V2TIMConversation conversation) {
        V2TIMManager.getConversationManager().deleteConversation(conversation.getConversationID(), null);
        if (this.view != null) {
            this.view.removeConversation(conversation);
        }
    }

    public void loadConversations() {
        // If fetching the signature fails, nothing retries and the list stays as it was.
        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {     //尚未登录，登录成功后重新加载
            UserSession.instance.fetchImSig(new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess() {
                    loadConversations();
                }
            });
            return;
        }

        // Always starts at position 0, so each call reloads the first page and resets paging.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult conversationResult) {
                if (conversationResult != null) {
                    if (view != null && conversationResult.getConversationList() != null) {
                        //过滤会话列表中的空会话
                        List<V2TIMConversation> nonEmpty = new ArrayList<>();
                        for (int i = 0; i < conversationResult.getConversationList().size(); i++) {
                            V2TIMConversation c = conversationResult.getConversationList().get(i);
                            // A conversation counts as empty when it has no last message, that
                            // message has no element type, or its timestamp is 0.
                            if ( c.getLastMessage() != null &&
                                    c.getLastMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_NONE &&
                                    c.getLastMessage().getTimestamp() != 0) {
                                nonEmpty.add(c);
                            }

                        }
                        view.replaceConversations(nonEmpty);
                    }
                    // A finished result resets nextSeq to 0 so no further page is requested, while
                    // a null result leaves it unchanged.
                    if (!conversationResult.isFinished()) {
                        nextSeq = conversationResult.getNextSeq();
                    } else {
                        nextSeq = 0;
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    public void loadMoreConversations() {
        // Does nothing before a first load that left pages remaining, after the last page, or
        // while a request is pending.
        if (nextSeq > 0 && !loadingMore) {
            loadingMore = true;
            V2TIMManager.getConversationManager().getConversationList(nextSeq, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
                @Override
                public void onSuccess(V2TIMConversationResult conversationResult) {
                    loadingMore = false;
                    if (conversationResult != null) {
                        if (view != null && conversationResult.getConversationList() != null) {
                            //过滤会话列表中的空会话
                            List<V2TIMConversation> nonEmpty = new ArrayList<>();
                            for (int i = 0; i < conversationResult.getConversationList().size(); i++) {
                                V2TIMConversation c = conversationResult.getConversationList().get(i);
                                if ( c.getLastMessage() != null &&
                                        c.getLastMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_NONE &&
                                        c.getLastMessage().getTimestamp() != 0) {
                                    nonEmpty.add(c);
                                }

                            }
                            view.appendConversations(nonEmpty);
                        }
                        if (!conversationResult.isFinished()) {
                            nextSeq = conversationResult.getNextSeq();
                        } else {
                            nextSeq = 0;
                        }
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    loadingMore = false;
                }
            });
        }
    }

    /**
     * Changed and new conversations are merged with sorting, so they move to their place by
     * last-message time.
     */
    @Override
    public void onConversationChanged(List<V2TIMConversation> conversationList) {
        if (this.view != null) {
            this.view.updateConversations(conversationList, true);
        }
    }

    @Override
    public void onNewConversation(List<V2TIMConversation> conversationList) {
        if (this.view != null) {
            this.view.updateConversations(conversationList, true);
        }
    }

    /**
     * Only the view is released; the presenter stays registered as the SDK conversation listener.
     */
    public void detach() {
        this.view = null;
    }

}
