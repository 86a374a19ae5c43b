/*
 * A push start hook with an empty body: init ignores its Application argument, and calling it has
 * no effect.
 */
package push;

import android.app.Application;

/**
 * Start hook for push, called once from MyApplication. The FCM token is fetched by
 * MyApplication.fetchFirebaseToken and the notification channel is made by NotificationHelper
 * when a notification is shown, so there is nothing to start.
 */
public class PushInit {
    public static void init(Application application) {
    }
}
