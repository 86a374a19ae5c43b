// Stand-in for the Tencent IM SDK (imsdk 5.1.62): conversation kinds.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
