// Stand-in for com.google.android.play.core.appupdate.AppUpdateManager (Play Core in-app updates, a
// Play Store service). No Play Store here to offer a newer build: no update is ever available.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private static final int UPDATE_NOT_AVAILABLE = 1;

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        final AppUpdateInfo info = new AppUpdateInfo(UPDATE_NOT_AVAILABLE);
        return new Task<AppUpdateInfo>() {
            @Override
            public Task<AppUpdateInfo> addOnSuccessListener(final OnSuccessListener<? super AppUpdateInfo> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(info));
                return this;
            }
        };
    }

    /** Starts the update screen; false when info offers no update (always, here). */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }
}
