/*
 * Shows toasts from any thread without holding an activity. Every public method ends in toast,
 * which switches to the application context (or AppContextHolder's when no context is given) and
 * runs on the main looper, posting there when called from another thread. The many public names
 * are aliases of show with a short duration; only showLong and showDebug differ.
 */
package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import base.AppContextHolder;

/**
 * Short and long toasts over the application context. Calls from a background thread are posted
 * to the main thread.
 */
public class ToastUtil {

    private static void toast(Context context, final CharSequence text, final int duration) {
        // The application context outlives any activity, so a posted toast cannot keep a closed
        // screen alive.
        final Context ctx = context != null ? context.getApplicationContext() : AppContextHolder.appContext;
        // Before the holder is set and without a context, nothing is shown.
        if (ctx == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, duration).show();
        } else {
            // Toasts must be made on a looper thread, so background calls are moved to the main
            // one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, text, duration).show();
                }
            });
        }
    }

    private static String text(int resId) {
        // Before the holder is set this gives null, and toast then returns early on the same null
        // holder, so nothing is shown.
        return AppContextHolder.appContext == null ? null : AppContextHolder.appContext.getString(resId);
    }

    public static void show(String msg) {
        toast(null, msg, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(text(resId));
    }

    public static void show(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // The text is resolved with the given context's resources rather than the holder's.
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        toast(null, msg, Toast.LENGTH_LONG);
    }

    /** Shown only in a debuggable build; always logged. */
    public static void showDebug(String msg) {
        // String.valueOf makes a null message log as "null".
        Log.d("ToastUtil", String.valueOf(msg));
        Context ctx = AppContextHolder.appContext;
        // The debuggable flag is read from the installed app, not from a build constant.
        if (ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            show(msg);
        }
    }

    public static void showText(String msg) {
        show(msg);
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void showMessage(String msg) {
        show(msg);
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg);
    }

    public static void showMessageRes(int resId) {
        show(resId);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showError(String msg) {
        show(msg);
    }

    public static void showErrorToast(String msg) {
        show(msg);
    }

    public static void showWarning(String msg) {
        show(msg);
    }

    public static void showTip(String msg) {
        show(msg);
    }

    public static void showSuccess(int resId) {
        show(resId);
    }
}
