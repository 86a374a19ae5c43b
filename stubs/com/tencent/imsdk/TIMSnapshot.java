// Stand-in for the Tencent IM SDK (imsdk 5.1.62): snapshot (cover image) of a video element; "download" copies the sent file.
package com.tencent.imsdk;

public class TIMSnapshot {
    private String type;
    private long width, height;
    String uuid;
    String src;
    long size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public String getUuid() {
        return uuid;
    }

    public long getSize() {
        return size;
    }

    public void getImage(String path, TIMCallBack cb) {
        TIMStandIn.copy(src, path, cb);
    }
}
