/*
 * Turns a Parse error into a reaction the user sees. An invalid session token logs the user out
 * and restarts at the login screen. Any other error is shown as a toast, or, in the view-based
 * variant, as a retry control when the device is offline.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import com.parse.ParseException;
import com.torletor.onenight.ui.user.LoginActivity;

import app.session.UserSession;

import helper.NetworkHelper;
import common.ToastUtil;

import base.PublishView;

public class SessionErrorHandler {

    public static void redirectToLogin(Context ctx) {
        // The logout runs even when ctx is null; only the navigation needs a context.
        UserSession.instance.logOut(null);

        if (ctx != null) {
            Intent intent = new Intent(ctx, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so the login screen is the
            // only activity left. NEW_TASK also lets a context that is not an activity start it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    public static void handleParseError(Context ctx, ParseException e) {
        if (e.getCode() != ParseException.INVALID_SESSION_TOKEN) {
            ToastUtil.showToast(e.getMessage());
        } else {
            redirectToLogin(ctx);
        }
    }

    public static void handleCallbackError(PublishView view, ParseException e) {
        if (view == null) {
            return;
        }

        if (e.getCode() != ParseException.INVALID_SESSION_TOKEN) {
            // When the device is offline, the retry control is shown instead of a toast.
            if (!NetworkHelper.isNetworkAvailable(view.getContext())) {
                view.setRetryVisible(true);
            } else {
                ToastUtil.showErrorToast(e.getMessage());
            }
        } else {
            SessionErrorHandler.redirectToLogin(view.getContext());
        }
    }

}
