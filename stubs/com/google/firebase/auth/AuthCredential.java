// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth, not served here):
// the credential handed to FirebaseAuth.signInWithCredential. Holds the provider's id token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
