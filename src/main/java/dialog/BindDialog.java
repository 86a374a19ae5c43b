/*
 * Binds the signed-in account to a Google account. The positive button starts Google sign-in from
 * this fragment, so the result comes back to its onActivityResult, which passes the account to
 * AccountPresenter. While the presenter works, showLoading disables the button and blocks
 * dismissal, and onBindSuccess closes the dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.torletor.onenight.R;

import app.account.AccountPresenter;
import app.account.SettingsRequest;
import common.ToastUtil;

/**
 * Asks the user to bind the current account to Google (shown when need_bind answers "1"). The
 * Google sign-in result goes to AccountPresenter.signInWithGoogle(account, false), which sends
 * bind_old_ac; onBindSuccess closes the dialog.
 */
public class BindDialog extends DialogFragment implements SettingsRequest {
    /**
     * Checked in onActivityResult to tell this result from others.
     */
    private static final int REQUEST_BIND = 1010;
    private AccountPresenter presenter;
    private AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is the presenter's view, so its callbacks land in the methods below.
        presenter = new AccountPresenter(this);
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.bind_account_title)
                .setMessage(R.string.bind_account_tip)
                .setPositiveButton(R.string.bind_google, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The positive button must not dismiss the dialog: the sign-in result comes back here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns a button once the dialog is shown, so the listener is set
                // here.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGoogleSignIn();
                    }
                });
            }
        });
        return dialog;
    }

    private void startGoogleSignIn() {
        // An ID token and the email are requested along with the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Started from the fragment, so the result is routed to this fragment's onActivityResult.
        startActivityForResult(GoogleSignIn.getClient(requireActivity(), gso).getSignInIntent(), REQUEST_BIND);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND) {
            try {
                // getResult throws when sign-in was cancelled or failed; the catch then shows a
                // toast and the dialog stays open.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                presenter.signInWithGoogle(account, false);
            } catch (Exception e) {
                Log.w("Google Sign", "Google sign in failed", e);
                ToastUtil.showError("google sign error(0)");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if the dialog was never created.
        if (presenter != null) presenter.release();
    }

    @Override
    public void showLoading(boolean show) {
        // The button is disabled during the request so the bind cannot be sent twice.
        if (dialog != null) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!show);
        // Back and outside taps cannot close the dialog while a request is pending.
        setCancelable(!show);
    }

    @Override
    public void onBindSuccess() {
        // Allows closing even after the host has saved its state, when a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    // The bind path reports only onBindSuccess; the login callbacks do not apply to this dialog.
    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onRegisterRequired(String loginId, int loginType, String loginToken, String email) {
    }

    @Override
    public void showLoginOptions(boolean showFb, boolean hasFbDeprecated) {
    }
}
