// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In, a Play services
// service). The sign-in screen is the test: it answers the sign-in intent with a result intent
// that carries the account in the extras below; without an account id, sign-in is cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Stand-in only: action of the intent from GoogleSignInClient.getSignInIntent(). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Stand-in only: request extras of the sign-in intent. */
    public static final String EXTRA_SERVER_CLIENT_ID = "googleSignIn.serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "googleSignIn.requestEmail";
    /** Stand-in only (test hook): result-intent extras giving the signed-in account. */
    public static final String EXTRA_ACCOUNT_ID = "googleSignIn.accountId";
    public static final String EXTRA_ID_TOKEN = "googleSignIn.idToken";
    public static final String EXTRA_EMAIL = "googleSignIn.email";

    /** Google's status code for a cancelled sign-in (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account in a sign-in result intent, or an ApiException (cancelled) when there is none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        // Any missing account is reported as cancelled (12501) here, while the real GoogleSignIn
        // can also fail with other status codes, such as a failed sign-in.
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(id,
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_EMAIL)));
    }
}
