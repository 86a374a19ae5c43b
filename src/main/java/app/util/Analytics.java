/*
 * Sends analytics events through a FirebaseAnalytics instance created on first use. logError packs
 * a tag and a message cut to 100 characters into an "errors" event.
 */
package app.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torletor.onenight.MyApplication;

public class Analytics {

    private static MyApplication appInstance = MyApplication.getInstance();
    private static FirebaseAnalytics analytics;

    public static void logError(String tag, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);

        // Keeps only the first 100 characters, so a 250-character message is logged as characters
        // 0 to 99. msg must not be null.
        if (msg.length() > 100) {
            bundle.putString("msg", msg.substring(0, 100));
        } else {
            bundle.putString("msg", msg);
        }

        logEvent("errors", bundle);
    }

    public static void logEvent(String eventName, Bundle params) {

        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(MyApplication.getInstance());
        }

        analytics.logEvent(eventName, params);
    }
}
