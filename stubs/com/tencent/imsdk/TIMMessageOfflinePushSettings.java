// Stand-in for the Tencent IM SDK (imsdk 5.1.62): per-message offline push text (kept on the message; no push is sent).
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    private String descr;

    public TIMMessageOfflinePushSettings setDescr(String descr) {
        this.descr = descr;
        return this;
    }
}
