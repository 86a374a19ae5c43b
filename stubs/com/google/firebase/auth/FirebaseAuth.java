// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served here; the real one
// signs in against Google's cloud). No cloud here: a test says who signs in with setNextUser.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static String nextUid;
    private static String nextIdToken;

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Stand-in only (test hook): the Firebase user (uid, id token) that the next
     * signInWithCredential signs in. With none set, sign-in fails. Null clears it.
     */
    public static void setNextUser(String uid, String idToken) {
        nextUid = uid;
        nextIdToken = idToken;
    }

    /** Signs in the user set by setNextUser (used once); fails with no user set or a credential without a token. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (nextUid == null || credential == null || credential.idToken == null || credential.idToken.isEmpty()) {
            return Tasks.forException(new IllegalStateException("sign-in refused: no user for this credential"));
        }
        currentUser = new FirebaseUser(nextUid, nextIdToken);
        nextUid = null;
        nextIdToken = null;
        // The task is already complete on return here, while the real one completes only after the
        // server answers.
        return Tasks.forResult(new AuthResult() {
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
