// Stand-in for the Tencent IM SDK (imsdk 5.1.62): V2 custom element.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMCustomElem;

public class V2TIMCustomElem {
    private final TIMCustomElem elem;

    V2TIMCustomElem(TIMCustomElem elem) {
        this.elem = elem;
    }

    public byte[] getData() {
        return elem.getData();
    }

    public String getDescription() {
        return elem.getDesc();
    }
}
