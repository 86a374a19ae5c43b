// Stand-in for the Tencent IM SDK (imsdk 5.1.62): account-wide offline push switch (kept by TIMManager; the stand-in sends no push).
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
