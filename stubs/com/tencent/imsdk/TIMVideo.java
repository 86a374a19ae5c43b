// Stand-in for the Tencent IM SDK (imsdk 5.1.62): video part of a video element.
package com.tencent.imsdk;

public class TIMVideo {
    private String type;
    private long duaration;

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
}
