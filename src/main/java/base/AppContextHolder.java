/*
 * getApplication reads the static field that onCreate fills, so callers need the Application's
 * onCreate to have run first.
 */
package base;

import android.app.Application;

/**
 * Application base that keeps the running Application for code that has no Context at hand.
 */
public class AppContextHolder extends Application {

    public static Application appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static Application getApplication() {
        return appContext;
    }
}
