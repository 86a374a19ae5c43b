// Stand-in for the Tencent IM SDK (imsdk 5.1.62): a stored image of a sent image element.
package com.tencent.imsdk;

import android.net.Uri;

import java.io.File;

public class TIMImage {
    String src;

    /** A file:// address of the stored image (the real SDK gives its cloud address). */
    public String getUrl() {
        return src == null ? null : Uri.fromFile(new File(src)).toString();
    }
}
