// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core in-app updates).
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    /** UpdateAvailability: 1 UPDATE_NOT_AVAILABLE, 2 UPDATE_AVAILABLE. */
    public int updateAvailability() {
        return updateAvailability;
    }
}
