// Stand-in for com.google.firebase.auth.GetTokenResult (Firebase Auth, not served here).
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    /** The Firebase id token of the signed-in user. */
    public String getToken() {
        return token;
    }
}
