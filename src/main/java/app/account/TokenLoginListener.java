package app.account;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.t_2;
import com.google.firebase.auth.v_2;

import base.PublishView;
import ui.ToastUtil;

/**
 * Last step of Google sign-in. It passes the user id and token to the presenter with login type 4.
 */
class TokenLoginListener implements OnCompleteListener<v_2> {

    final t_2 user;
    final GoogleSignInListener listener;

    TokenLoginListener(GoogleSignInListener listener, t_2 user){
        this.listener = listener;
        this.user = user;
    }

    @Override
    public void onComplete(Task<v_2> task) {
        PublishView view = listener.presenter.loginView;
        // Closes the spinner reopened in GoogleSignInListener before the presenter opens its own.
        if(view != null) view.showLoading(false);
        if (task.isSuccessful()) {
            String idToken = task.getResult().c();
            // The email comes from the Google account, not from Firebase.
            if(listener.withEmail){
                listener.presenter.checkLogin(user.V(), 4, idToken, listener.account.getEmail());
            }else{
                listener.presenter.bindOldAccount(user.V(), 4, idToken);
            }
        } else {
            ToastUtil.showError("google sign error(1)");
        }
    }
}
