// Stand-in for the Tencent IM SDK (imsdk 5.1.62): emoji (face) element.
package com.tencent.imsdk;

public class TIMFaceElem extends TIMElem {
    private int index;

    public TIMFaceElem() {
        type = TIMElemType.Face;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
