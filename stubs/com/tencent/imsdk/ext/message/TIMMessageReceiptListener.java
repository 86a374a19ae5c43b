// Stand-in for the Tencent IM SDK (imsdk 5.1.62): told when a peer reads the logged-in user's messages (TIMUserConfig).
package com.tencent.imsdk.ext.message;

import java.util.List;

public interface TIMMessageReceiptListener {
    void onRecvReceipt(List<TIMMessageReceipt> receipts);
}
