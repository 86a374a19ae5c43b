// Stand-in for the Tencent IM SDK (imsdk 5.1.62): V2 callback of an operation with a result.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
