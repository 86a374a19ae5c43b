/*
 * Drives one chat screen for a single IM conversation, which it fetches once from the IM manager.
 * It pages local history, sends messages, keeps and restores drafts and marks the conversation
 * read, reporting each result to a ChatView. It also looks up a user profile and triggers a push
 * through Parse cloud functions. start() registers it as an Observer of ImMessageSource and
 * EventObservable and installs a receipt listener. stop() unregisters it and drops the view, so
 * later callbacks that check the view for null do nothing; incoming messages arrive through
 * update().
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.model.UserInfo;
import app.session.UserSession;
import app.util.Analytics;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatPresenter implements Observer{

    /**
     * Number of messages requested for each history page.
     */
    private final int pageSize = 20;

    private ChatView view;

    private TIMConversation conversation;

    /**
     * Guards against overlapping history requests: it is set before the request and cleared in
     * both callbacks, so a call made while one is in flight is dropped, not queued.
     */
    private boolean loading = false;

    /**
     * Conversation id given to the constructor; read receipts are matched against it by peer.
     */
    private String peerId;


    public ChatPresenter(ChatView view, String conversationId, TIMConversationType type) {
        this.view = view;
        this.conversation = TIMManager.getInstance().getConversation(type, conversationId);
        this.peerId = conversationId;
    }


    /**
     * Requests up to pageSize local messages, passing the given message as the page anchor;
     * start() passes null for the first page, and the loaded list goes to onHistoryLoaded only
     * while a view is attached.
     */
    public void loadLocalMessages(TIMMessage message){
        if(!loading){
            loading = true;
            this.conversation.getLocalMessage(pageSize, message, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    loading = false;
                    Log.e("ChatPresenter", "get message error" + desc);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    loading = false;
                    if (view != null)
                        view.onHistoryLoaded(timMessages);
                }
            });

        }

    }

    /**
     * A null or empty uid returns without a call, and a failed get_user call never reaches the
     * view.
     */
    public void loadUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("ot_uid", uid);

        ParseCloud.callFunctionInBackground("get_user", params, new FunctionCallback<UserInfo>() {
            @Override
            public void done(UserInfo user, ParseException e) {
                if (e==null) {
                    if (view != null) {
                        view.onUserLoaded(user);
                    }
                }
            }
        });
    }

    /**
     * Clears any existing draft first, so a null message or one with no elements leaves the
     * conversation without a draft; otherwise every element is copied, in order, into a new draft.
     */
    public void saveDraft(TIMMessage message){
        this.conversation.setDraft(null);
        if(message != null && message.getElementCount() > 0) {
            TIMMessageDraft timMessageDraft = new TIMMessageDraft();
            for (int i = 0; i < message.getElementCount(); i++) {
                timMessageDraft.addElem(message.getElement(i));
            }
            this.conversation.setDraft(timMessageDraft);
        }
    }

    /**
     * Shows the message in the view and marks read right away, without waiting for the send. On
     * success the view gets onNewMessage(null) and the conversation is marked read again. On
     * failure the view gets the code and the original message, the error goes to analytics, and
     * code 6014 also asks the session to refresh its IM signature.
     */
    public void sendMessage(final TIMMessage message){
        this.conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if(view != null){
                    view.onSendFailed(code, desc, message);
                }
                // An empty SDK description falls back to a fixed text, so code 6014 with no
                // description is logged as "6014/send msg fail".
                Analytics.logError("Chat",code+"/"+(TextUtils.isEmpty(desc)?"send msg fail":desc));

                if(code == 6014){
                    UserSession.instance.refreshImSig();
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if(view != null){
                    view.onNewMessage(null);
                }

                markRead();
            }

        });

        view.onNewMessage(message);

        markRead();
    }

    /**
     * A null receiver sends nothing, the client key is added only when the receiver has a sign
     * client, and the callback ignores both the result and any error.
     */
    public void sendPush(Context c, UserInfo receiver, String message) {
        if (receiver != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("to_user", receiver.getObjectId());
            params.put("content", message);
            if (receiver.getSignClient() != null) {
                params.put("client", receiver.getSignClient());
            }

            ParseCloud.callFunctionInBackground("ca_push_fa", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                }
            });
        }
    }

    /**
     * Subscribes to both observables, requests the first history page and restores a saved draft,
     * then sets a receipt listener on the IM user config that notifies the view for receipts whose
     * conversation peer equals peerId.
     */
    public void start() {
        ImMessageSource.getInstance().addObserver(this);
        EventObservable.getInstance().addObserver(this);
        this.loadLocalMessages(null);
        if (conversation.hasDraft()) {
            this.view.restoreDraft(conversation.getDraft());
        }
        TIMManager.getInstance().getUserConfig().setMessageReceiptListener(new TIMMessageReceiptListener() {
            @Override
            public void onRecvReceipt(List<TIMMessageReceipt> receiptList) {
                if (receiptList != null) {
                    for (int i = 0; i < receiptList.size(); i++) {
                        TIMMessageReceipt receipt = receiptList.get(i);
                        // Each matching receipt triggers its own onReceiptReceived call, so a
                        // batch of three matches notifies the view three times.
                        if (ChatPresenter.this.peerId.equals(receipt.getConversation().getPeer())) {
                            if (view != null) view.onReceiptReceived();
                        }
                    }
                }
            }
        });
    }

    /**
     * With the view cleared, callbacks that check it for null and finish later do nothing.
     */
    public void stop() {
        ImMessageSource.getInstance().deleteObserver(this);
        EventObservable.getInstance().deleteObserver(this);
        this.view = null;
    }

    /**
     * Only ImMessageSource notifications act here. A null argument, or a message with the same
     * peer and type as this conversation, goes to onNewMessage, and only a non-null message marks
     * read. A message from another conversation is ignored, a TIMMessageLocator goes to
     * onLocatorMessage, and EventObservable notifications fall through with no effect.
     */
    @Override
    public void update(Observable o, Object arg) {
        if(o instanceof ImMessageSource){
            if(arg instanceof TIMMessage || arg == null){
                // The cast cannot fail here because arg is either a TIMMessage or null.
                TIMMessage timMessage = (TIMMessage)arg;
                if(timMessage == null ||
                        (timMessage.getConversation().getPeer().equals(conversation.getPeer())
                                && timMessage.getConversation().getType() == conversation.getType())) {
                    view.onNewMessage(timMessage);
                    if (timMessage != null) markRead();
                }
            }else if(arg instanceof TIMMessageLocator){
                TIMMessageLocator timMessageLocator = (TIMMessageLocator)arg;
                view.onLocatorMessage(timMessageLocator);
            }
        }
    }

    /**
     * Passes null as the message to setReadMessage, and a failure is only logged at debug level.
     */
    public void markRead() {
        conversation.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.d("tim", "rror");
            }

            @Override
            public void onSuccess() {

            }
        });
    }


}
