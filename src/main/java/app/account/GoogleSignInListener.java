/*
 * Handles the result of the Firebase credential sign-in started by
 * AccountPresenter.signInWithGoogle. It first hides the presenter's loading indicator. On success
 * it shows the indicator again and requests a fresh ID token for the signed-in user, then passes
 * itself to TokenLoginListener, which reads presenter, withEmail and account from it. On failure
 * it only shows an error toast and logs.
 */
package app.account;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import common.ToastUtil;

class GoogleSignInListener implements OnCompleteListener<AuthResult> {

    final AccountPresenter presenter;
    final FirebaseAuth auth;
    /**
     * Holds the checkLogin flag from signInWithGoogle: true leads to checkLogin and false to
     * bindOldAccount.
     */
    final boolean withEmail;
    final GoogleSignInAccount account;

    GoogleSignInListener(AccountPresenter presenter, FirebaseAuth auth, boolean withEmail, GoogleSignInAccount account){
        this.presenter = presenter;
        this.auth = auth;
        this.withEmail = withEmail;
        this.account = account;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (presenter.loginView != null) {
            presenter.loginView.showLoading(false);
        }
        if (task.isSuccessful()) {
            // Signed in; request a fresh token for the signed-in user
            Log.d("Google Sign", "signInWithCredential:success");
            FirebaseUser user = auth.getCurrentUser();
            if(presenter.loginView != null) presenter.loginView.showLoading(true);
            user.getIdToken(true).addOnCompleteListener(new TokenLoginListener(this, user));
        } else {
            // If sign in fails, display a message to the user.
            ToastUtil.showError("google sign error(2)");
            Log.w("Google Sign", "signInWithCredential:failure", task.getException());
        }
    }

}
