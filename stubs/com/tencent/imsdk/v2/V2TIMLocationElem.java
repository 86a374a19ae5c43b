// Stand-in for the Tencent IM SDK (imsdk 5.1.62): V2 location element.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMLocationElem;

public class V2TIMLocationElem {
    private final TIMLocationElem elem;

    V2TIMLocationElem(TIMLocationElem elem) {
        this.elem = elem;
    }

    public String getDesc() {
        return elem.getDesc();
    }

    public double getLatitude() {
        return elem.getLatitude();
    }

    public double getLongitude() {
        return elem.getLongitude();
    }
}
