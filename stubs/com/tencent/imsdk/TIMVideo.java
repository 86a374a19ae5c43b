// Stand-in for the Tencent IM SDK (imsdk 5.1.62): video part of a video element; "download" copies the sent file.
package com.tencent.imsdk;

public class TIMVideo {
    private String type;
    private long duaration;
    String uuid;
    String src;
    long size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Duration in seconds (the SDK's own spelling). */
    public long getDuaration() {
        return duaration;
    }

    public void setDuaration(long duaration) {
        this.duaration = duaration;
    }

    public String getUuid() {
        return uuid;
    }

    public long getSize() {
        return size;
    }

    public void getVideo(String path, TIMCallBack cb) {
        TIMStandIn.copy(src, path, cb);
    }
}
