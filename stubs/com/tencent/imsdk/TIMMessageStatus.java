// Stand-in for the Tencent IM SDK (imsdk 5.1.62): message states.
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Invalid, Sending, SendSucc, SendFail, HasDeleted, LocalImported, HasRevoked
}
