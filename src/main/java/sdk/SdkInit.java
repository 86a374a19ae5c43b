/*
 * An SDK start hook with an empty body: init ignores its Context, and calling it has no effect.
 */
package sdk;

import android.content.Context;

/**
 * Start hook for third-party SDKs, called once from MyApplication. The SDKs this build uses
 * (Firebase, Google sign-in, Facebook login) start on first use, so there is nothing to start.
 */
public class SdkInit {
    public static void init(Context context) {
    }
}
