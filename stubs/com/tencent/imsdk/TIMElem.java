// Stand-in for the Tencent IM SDK (imsdk 5.1.62): base of the message elements.
package com.tencent.imsdk;

public class TIMElem {
    TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
