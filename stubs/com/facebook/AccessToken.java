// Stand-in for com.facebook.AccessToken (Facebook Login SDK, a Facebook service): the token of the
// logged-in Facebook user.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Held only in memory; the SDK also persists the token.
        current = token;
    }
}
