/*
 * Final step of Google sign-in. On a successful token fetch it passes the Firebase uid, login type
 * 4 and the token to the presenter: checkLogin with the Google account email when withEmail is
 * set, otherwise bindOldAccount. Loading is hidden first in either case, and a failed fetch only
 * shows an error toast.
 */
package app.account;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import common.ToastUtil;

class TokenLoginListener implements OnCompleteListener<GetTokenResult> {

    final FirebaseUser user;
    final GoogleSignInListener listener;

    TokenLoginListener(GoogleSignInListener listener, FirebaseUser user){
        this.listener = listener;
        this.user = user;
    }

    @Override
    public void onComplete(Task<GetTokenResult> task) {
        if(listener.presenter.loginView != null) listener.presenter.loginView.showLoading(false);
        if (task.isSuccessful()) {
            String idToken = task.getResult().getToken();
            if(listener.withEmail){
                listener.presenter.checkLogin(user.getUid(), 4, idToken, listener.account.getEmail());
            }else{
                listener.presenter.bindOldAccount(user.getUid(), 4, idToken);
            }
        } else {
            ToastUtil.showError("google sign error(1)");
        }
    }
}
