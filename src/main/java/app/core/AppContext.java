/*
 * Static holder for the application context, so helpers without a Context of their own can reach
 * it. It stays null until setContext runs.
 */
package app.core;

import android.content.Context;

/**
 * Holds the application context for the IM helpers (set by MyApplication.initTimSdk).
 */
public class AppContext {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
