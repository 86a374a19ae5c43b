/*
 * Tracks whether any activity of the app is started by counting onActivityStarted against
 * onActivityStopped. register hooks the singleton into the Application, and isForeground reads the
 * count. Only the start and stop callbacks do anything.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities, so the IM helpers know whether the app is on screen.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static final ForegroundTracker instance = new ForegroundTracker();
    private int started;

    /** Once per process: no activity is started yet. */
    public static void register(Application application) {
        instance.started = 0;
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static boolean isForeground() {
        return instance.started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The floor at zero stops an unmatched stop from driving the count negative, such as a
        // stop for an activity started before register.
        if (started > 0) {
            started--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
