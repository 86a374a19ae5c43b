/*
 * setUrl stores the url in the argument bundle; onCreateView builds a new WebView each time and
 * loads that url through a plain WebViewClient.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the page at the url given to setUrl; links open in the same view. The url is kept in the
 * arguments, so a recreated fragment shows the same page.
 */
public class WebFragment extends Fragment {
    private static final String ARG_URL = "url";

    public void setUrl(String url) {
        // A fresh bundle replaces any earlier arguments; setArguments fails once the fragment's
        // state is saved, so call this before adding the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        // With no arguments or no url, a blank WebView is returned and nothing is loaded.
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
