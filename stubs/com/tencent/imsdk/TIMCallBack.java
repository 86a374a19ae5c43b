// Stand-in for the Tencent IM SDK (imsdk 5.1.62): callback of an operation without a result.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
