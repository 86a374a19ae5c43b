// Stand-in for the Tencent IM SDK (imsdk 5.1.62): the sizes an image element is kept in.
package com.tencent.imsdk;

public enum TIMImageType {
    Original, Thumb, Large
}
