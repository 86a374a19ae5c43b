// Stand-in for the Tencent IM SDK (imsdk 5.1.62): one stored size of a sent image; "download" copies the stored file.
package com.tencent.imsdk;

import android.net.Uri;

import java.io.File;

public class TIMImage {
    TIMImageType type;
    String uuid;
    String src;
    long size, width, height;

    public void getImage(String path, TIMCallBack cb) {
        TIMStandIn.copy(src, path, cb);
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public long getSize() {
        return size;
    }

    public long getHeight() {
        return height;
    }

    public long getWidth() {
        return width;
    }

    /** A file:// address of the stored image (the real SDK gives its cloud address). */
    public String getUrl() {
        return src == null ? null : Uri.fromFile(new File(src)).toString();
    }
}
