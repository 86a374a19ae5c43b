// Stand-in for the Tencent IM SDK (imsdk 5.1.62): receives incoming messages (TIMManager.addMessageListener).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Returning true stops the remaining listeners from getting these messages. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
