// Stand-in for the Tencent IM SDK (imsdk 5.1.62): told when conversations of the logged-in user change.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
