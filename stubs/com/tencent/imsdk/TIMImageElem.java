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

    /** Empty until sent; then the stored image (the stand-in keeps the sent file, not three sizes). */
    public ArrayList<TIMImage> getImageList() {
        return images;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 0 = send the original, 1 = compressed (the stand-in stores the file as given either way). */
    public void setLevel(int level) {
        this.level = level;
    }
}
