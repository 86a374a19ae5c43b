// Stand-in for the Tencent IM SDK (imsdk 5.1.62): video element (video file + snapshot image).
package com.tencent.imsdk;

public class TIMVideoElem extends TIMElem {
    private TIMVideo video;
    private TIMSnapshot snapshot;
    private String videoPath;
    private String snapshotPath;

    public TIMVideoElem() {
        type = TIMElemType.Video;
    }

    public void setVideo(TIMVideo video) {
        this.video = video;
    }

    public TIMVideo getVideoInfo() {
        return video;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }
}
