// Stand-in for the Tencent IM SDK (imsdk 5.1.62): image element; its image list is filled when the message is sent.
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level;
    final ArrayList<TIMImage> images = new ArrayList<>();

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    /** Original, Thumb and Large once sent (the stand-in keeps one file for all three). */
    public ArrayList<TIMImage> getImageList() {
        return images;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
