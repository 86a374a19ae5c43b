// Stand-in for the Tencent IM SDK (imsdk 5.1.62): callback of an operation with a result.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
