// Stand-in for the Tencent IM SDK (imsdk 5.1.62): snapshot (cover image) description of a video element.
package com.tencent.imsdk;

public class TIMSnapshot {
    private String type;
    private long width, height;

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }
}
