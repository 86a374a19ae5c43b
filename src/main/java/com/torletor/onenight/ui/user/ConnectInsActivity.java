/*
 * Shows an Instagram sign-in page in a WebView so the session user can link or unlink their
 * Instagram account. At creation the user's certified flag picks the title and which presenter URL
 * to load, and then the toolbar and WebView are built. Each finished page load passes its URL to
 * handleRedirectUrl, which takes the "code" query parameter from callback pages and hands it to
 * the presenter. The InstagramView callbacks close the screen, with a toast and RESULT_OK on
 * success or RESULT_CANCELED on failure. showLoading toggles pb2, and the presenter is detached in
 * onDestroy.
 */
package com.torletor.onenight.ui.user;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torletor.onenight.R;

import common.ToastUtil;

import app.session.UserSession;

import app.model.UserInfo;

import base.BaseActivity;

import app.account.InstagramView;
import app.account.MediaPresenter;

/**
 * Implements InstagramView so the MediaPresenter created in onCreate can call back into this
 * screen for loading and results.
 */
public class ConnectInsActivity extends BaseActivity implements InstagramView {

    @BindView(R.id.toolBar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Loading indicator driven by showLoading; it is separate from progressBar, which tracks
     * page-load progress.
     */
    @BindView(R.id.pb2)
    ProgressBar pb2;

    private String titleText;
    private ProgressBar progressBar;
    private WebView webView;
    private MediaPresenter presenter;
    private UserInfo currentUser;
    /**
     * Defaults to false, so without a session user the login URL is loaded and titleText stays
     * null.
     */
    private boolean isConnected;
    private String authUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_ins);
        ButterKnife.bind(this);
        presenter = new MediaPresenter(this);
        currentUser = UserSession.instance.getCurrentUser();
        if (currentUser != null) {
            isConnected = currentUser.isInsCertified();
            // Example: a certified user gets the disconnect title and the auth URL, while an
            // uncertified user gets the connect title and the login URL.
            int tip = isConnected ? R.string.disconnect_ins : R.string.connect_ins;
            titleText = getString(tip);
        }
        if (!isConnected) {
            authUrl = presenter.getInstagramLoginUrl(context);
        } else {
            authUrl = presenter.getInstagramAuthUrl(context);
        }
        // This must run after titleText is set, because the title text is taken from it.
        initViews();
    }

    public void onStateChanged(boolean isFront) {

    }

    @Override
    public void onInstagramConnected() {
        ToastUtil.show(getString(R.string.connect_s));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onInstagramConnectFailed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is assigned only partway through onCreate, so it may still be null here.
        if (presenter != null) {
            presenter.detach();
        }
    }

    /**
     * Runs for every finished page, so most URLs do nothing. Only a callback whose last path
     * segment is insta_auth and which carries a non-empty code has an effect. Example:
     * ".../insta_auth?code=abc" passes "abc" to connectInstagram.
     */
    public void handleRedirectUrl(String url) {
        if (url != null) {
            if (currentUser != null) {
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                String pathSegment = uri.getLastPathSegment();
                // Only callbacks from the auth host are handled; the code is handed to the presenter
                if ("thirdapi.callback.example".equals(uri.getHost())) {
                    if ("insta_auth".equals(pathSegment)) {
                        // isEmpty covers both a missing code parameter (null) and "code=" with no
                        // value.
                        if (!TextUtils.isEmpty(code)) {
                            presenter.connectInstagram(code);
                        }
                    } else if ("insta_delete".equals(pathSegment)) {

                    }
                }
            }
        }
    }

    @Override
    public void showLoading(boolean isShow) {
        // GONE, unlike INVISIBLE, also frees the indicator's space in the layout.
        pb2.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void initViews() {
        // The toolbar's own title is blanked because the text is shown in tvTitle instead.
        toolbar.setTitle("");
        tvTitle.setText(titleText);
        setupToolbar(toolbar);
        enableBackNavigation();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here sets no result, so the caller receives the default
                // RESULT_CANCELED.
                finish();
            }
        });
        progressBar = findViewById(R.id.pb);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The redirect is checked only after the page finishes, so the callback page is
                // fully loaded before its code is read.
                handleRedirectUrl(url);
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                // At 100 the bar is reset to 0 and hidden, so the next load starts from empty.
                if (newProgress == 100) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Loaded last, after both clients are set, so the first page's progress and finish events
        // reach them.
        webView.loadUrl(authUrl);
    }

}
