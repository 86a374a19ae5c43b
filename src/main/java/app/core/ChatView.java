/*
 * Callbacks a chat screen implements for ChatPresenter, covering history pages, new and located
 * messages, send failures, receipts, drafts and user profiles, plus user actions such as sending
 * text, taking or picking media and choosing a location.
 */
package app.core;

import app.model.UserInfo;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

public interface ChatView {
    void sendText();

    void onLocatorMessage(TIMMessageLocator locator);

    void onHistoryLoaded(List<TIMMessage> timMessages);

    void chooseLocation();

    void onNewMessage(TIMMessage timMessage);

    void restoreDraft(TIMMessageDraft draft);

    void onSendFailed(int code, String desc, TIMMessage message);

    void takePhoto();

    void pickImage();

    void onReceiptReceived();

    void onUserLoaded(UserInfo user);

    void recordVideo();
}
