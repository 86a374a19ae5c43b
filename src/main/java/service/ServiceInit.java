/*
 * A service start hook with an empty body: init ignores its Application argument, so repeated
 * calls have no effect.
 */
package service;

import android.app.Application;

/**
 * Start hook for background services, called once from MyApplication. The only service
 * (MyFirebaseMessagingService) is started by the system from the manifest, so there is nothing
 * to start.
 */
public class ServiceInit {
    public static void init(Application application) {
    }
}
