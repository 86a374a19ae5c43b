// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served here):
// the result type of a successful sign-in. The app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
