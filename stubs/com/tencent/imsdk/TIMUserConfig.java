// Stand-in for the Tencent IM SDK (imsdk 5.1.62): listeners of the logged-in user (TIMManager.getUserConfig is never null here).
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;

public class TIMUserConfig {
    private TIMMessageReceiptListener receiptListener;
    private TIMRefreshListener refreshListener;

    /** One slot: the last listener set is the one that gets receipts. */
    public TIMUserConfig setMessageReceiptListener(TIMMessageReceiptListener listener) {
        this.receiptListener = listener;
        return this;
    }

    public TIMMessageReceiptListener getMessageReceiptListener() {
        return receiptListener;
    }

    /** onRefreshConversation is called whenever a conversation of the logged-in user changes. */
    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public TIMRefreshListener getRefreshListener() {
        return refreshListener;
    }
}
