// Stand-in for com.facebook.login.LoginManager (Facebook Login SDK, a Facebook service). A login
// starts an intent (ACTION_LOGIN) for result with REQUEST_CODE; the Facebook screen is the test:
// a RESULT_OK result intent with EXTRA_USER_ID and EXTRA_TOKEN logs that user in, one with
// EXTRA_ERROR fails with that message, any other result is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Stand-in only: action and request code of the login intent. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    /** Stand-in only: extra of the login intent with the permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "facebook.permissions";
    /** Stand-in only (test hook): result-intent extras giving the logged-in user. */
    public static final String EXTRA_USER_ID = "facebook.userId";
    public static final String EXTRA_TOKEN = "facebook.token";
    public static final String EXTRA_ERROR = "facebook.error";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                    return true;
                }
                if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
                    AccessToken accessToken = new AccessToken(token, userId);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
