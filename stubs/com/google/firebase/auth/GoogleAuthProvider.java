// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Auth, not served here).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** A Google credential from the Google account's id token (the access token is not used). */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // A null id token is accepted here, while the real method throws when both tokens are null
        // or empty.
        return new AuthCredential(idToken);
    }
}
