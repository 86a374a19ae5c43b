// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served here):
// a signed-in user with its uid and Firebase id token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String idToken;

    FirebaseUser(String uid, String idToken) {
        this.uid = uid;
        this.idToken = idToken;
    }

    public String getUid() {
        return uid;
    }

    /** The user's id token (forceRefresh has nothing to refresh here: the token is the one given at sign-in). */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
