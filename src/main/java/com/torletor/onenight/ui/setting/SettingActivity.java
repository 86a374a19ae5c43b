/*
 * Handles settings actions: notification switches, hiding or deleting the account, logging out,
 * restoring purchases, and opening sharing, subscription, feedback and web pages. Account
 * operations go through AccountPresenter and return through the AccountListener callbacks. Those
 * callbacks hide the progress bar and then show a toast or close the screen. Purchase restore runs
 * through a BillingManager that reports to the BillingListener callbacks. accountHidden starts
 * from the current user, flips only when a hide or show succeeds, and drives the hide label and
 * dialog wording.
 */
package com.torletor.onenight.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.PreferenceStore;
import app.util.TextHelper;

import com.android.billingclient.api.Purchase;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.base.WebActivity;

import common.ToastUtil;

import app.core.ImManager;

import app.model.UserInfo;

import app.session.ConfigManager;
import app.session.UserSession;

import billing.BillingListener;
import billing.BillingManager;

import app.account.AccountListener;
import app.account.AccountPresenter;

import base.BaseActivity;

public class SettingActivity extends BaseActivity implements BillingListener, AccountListener {
    @BindView(R.id.toolBar)
    Toolbar toolbar;
    @BindView(R.id.sc_in_app)
    Switch inAppSwitch;
    @BindView(R.id.sc_push_all)
    Switch pushAllSwitch;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_hide)
    TextView tvHide;
    UserInfo currentUser;
    /**
     * Set from currentUser.isHd() in onCreate, and stays false when there is no current user.
     */
    boolean accountHidden;
    /**
     * Created only when a non-VIP user taps restore, and disconnected in onDestroy if it exists.
     */
    private BillingManager purchaseRestorer;
    private AccountPresenter accountPresenter;

    @Override
    public void onAccountDeleted(ParseException e) {
        // Progress is hidden on both outcomes; success closes the screen, and failure shows the
        // exception's message.
        setLoading(false);
        if (e == null) {
            setLoading(false);
            ToastUtil.show(context, R.string.account_delect_success);
            finish();
        } else {
            ToastUtil.show(context, e.getMessage());
        }
    }

    public void initViews() {
        toolbar.setTitle("");
        setupToolbar(toolbar);
        showBackButton();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The stored value is applied before the listener is attached, so setting it here does not
        // fire the listener.
        inAppSwitch.setChecked(PreferenceStore.isInAppNotify(this));
        inAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is saved to preferences and also passed to ImManager's offline push
                // setting.
                PreferenceStore.setInAppNotify(context, isChecked);
                ImManager.getInstance().setOfflinePushEnabled(isChecked);

            }
        });
        // Also initialised before its listener is attached. Changes go only to the presenter and
        // are not saved locally here.
        pushAllSwitch.setChecked(ConfigManager.config.isPushAllEnabled());
        pushAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                accountPresenter.setPushEnabled(isChecked);
            }
        });
        tvVersion.setText(getString(R.string.app_name) + " 2.09");
        // Relies on accountHidden having been set in onCreate before initViews runs.
        updateHideAccountText();
    }

    public void updateHideAccountText() {
        if (accountHidden) {
            tvHide.setText(R.string.show_account);
        } else {
            tvHide.setText(R.string.hide_account);
        }
    }

    @Override
    public void setLoading(boolean show) {
        // The null check makes a call before the views are bound do nothing.
        if (pb != null) {
            pb.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void openVip(int actionType) {
        Intent intent = new Intent(this, VIPActivity.class);
        intent.putExtra("actionType", actionType);
        startActivity(intent);
    }

    public void openWebPage(String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        accountPresenter = new AccountPresenter(this);
        // May be null, in which case accountHidden keeps its default of false.
        currentUser = UserSession.instance.getCurrentUser();
        if (currentUser != null) {
            accountHidden = currentUser.isHd();
        }
        initViews();
        // Refetches a logged-in user in the background and marks the device as banned through
        // PreferenceStore when the server copy says so; a fetch that returns no user changes
        // nothing.
        if (UserSession.instance.isLoggedIn()) {
            UserInfo userInfo = UserSession.instance.getCurrentUser();
            userInfo.fetchInBackground(new GetCallback<UserInfo>() {
                @Override
                public void done(UserInfo userInfo, ParseException e) {
                    if (userInfo != null) {
                        if (userInfo.isBanned()) {
                            PreferenceStore.setBanned(context);
                        }
                    }
                }
            });
        }

    }

    /**
     * Only the positive button starts deletion and shows progress; the result arrives in
     * onAccountDeleted.
     */
    public void onDeleteAccount(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_account));
        builder.setMessage(R.string.delete_account_tip);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                setLoading(true);
                accountPresenter.deleteAccount();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (purchaseRestorer != null) {
            purchaseRestorer.disconnect();
        }
        accountPresenter.release();
    }

    /**
     * The title, message and button all follow accountHidden, so the same dialog serves both
     * hiding and showing.
     */
    public void onHideAccount(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(accountHidden ? R.string.show_account : R.string.hide_account);
        builder.setMessage(accountHidden ? R.string.show_account_tip : R.string.hide_account_tip);
        builder.setPositiveButton(accountHidden ? R.string.show : R.string.hide, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // hiding the account needs VIP, showing it again does not
                if (UserSession.instance.isVip() || accountHidden) {
                    setLoading(true);
                    // The result comes back through onAccountHiddenChanged, which flips
                    // accountHidden on success.
                    accountPresenter.hideAccount(accountHidden);
                } else
                    openVip(11);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void onLogout(View view) {
        // Progress stays visible until onLoggedOut, which finishes the activity whatever its
        // exception argument.
        setLoading(true);
        accountPresenter.logOut();
    }

    /**
     * Opens the Play subscriptions page if some app can handle it, and shows a toast otherwise.
     */
    public void onManageSubscriptions(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtil.show(context, R.string.can_not_perform);
        }
    }

    /**
     * For a non-VIP user, a new BillingManager connects with this activity as its listener, and a
     * restored purchase is reported through onPurchased. A VIP user only gets a toast.
     */
    public void onRestorePurchase(View view) {
        if (!UserSession.instance.isVip()) {
            purchaseRestorer = new BillingManager(this);
            purchaseRestorer.connect(this);

        } else {
            ToastUtil.show(R.string.already_member);
        }
    }

    /**
     * Sends plain text through a chooser, so the user picks the target app every time.
     */
    public void onShare(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ONE Night - Hook Up Dating App");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download ONE Night hook up dating app,http://www.downloads.example");
        startActivity(Intent.createChooser(sendIntent, "Share To Friends"));
    }

    @Override
    public void onAccountHiddenChanged(ParseException e) {
        setLoading(false);
        if (e == null) {
            // The flag flips only when e is null, so the label and the next dialog match the last
            // successful change.
            accountHidden = !accountHidden;
            updateHideAccountText();
            ToastUtil.show(context, R.string.success);
        } else {
            ToastUtil.show(context, e.getMessage());
        }
    }

    @Override
    public void onPurchased(Purchase purchase) {
        // Shows a toast only; no session or VIP state is updated here.
        ToastUtil.show(R.string.restore_success);
    }

    @Override
    public void onPriceLoaded(String priceString) {

    }

    @Override
    public void onError(final String message) {

    }

    @Override
    public void onLoggedOut(ParseException e) {
        // The logout result closes the screen.
        finish();
    }

    public void onFeedBack(View view) {
        TextHelper.sendFeedbackEmail(context, 1);
    }

    /**
     * The privacy and terms handlers both pass a URL string and a title string to openWebPage.
     */
    public void onPrivacyClick(View v) {
        openWebPage(getString(R.string.pp_url), getString(R.string.pp));
    }

    public void onTouClick(View v) {
        openWebPage(getString(R.string.tou_url), getString(R.string.tou));
    }
}
