// Stand-in for the Tencent IM SDK (imsdk 5.1.62): process check; the app runs in one process, so always the main one.
package com.tencent.imsdk.session;

import android.content.Context;

public class SessionWrapper {
    public static boolean isMainProcess(Context context) {
        // The context is ignored here, while the real SDK checks the name of the running process.
        return true;
    }
}
