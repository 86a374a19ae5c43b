// Stand-in for the Tencent IM SDK (imsdk 5.1.62): voice element; "download" copies the sent file.
package com.tencent.imsdk;

public class TIMSoundElem extends TIMElem {
    private String path;
    private long duration;
    String uuid;
    long size;

    public TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public void getSoundToFile(String path, TIMCallBack cb) {
        TIMStandIn.copy(this.path, path, cb);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDataSize() {
        return size;
    }

    /** Duration in seconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
