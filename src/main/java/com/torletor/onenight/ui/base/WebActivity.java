/*
 * Shows a web page under a title bar: the URL and title arrive as the "extra_url" and
 * "extra_title" extras, the title goes to the bar, and a WebFragment for the URL is added to the
 * web_fragment container.
 */
package com.torletor.onenight.ui.base;

import android.os.Bundle;

import com.torletor.onenight.R;

import base.TitledActivity;
import base.WebFragment;

public class WebActivity extends TitledActivity {
    private String url;
    private String title;

    /**
     * The URL is set on the fragment before the add transaction is committed.
     */
    public void showWebFragment(String url) {
        WebFragment fragment = new WebFragment();
        fragment.setUrl(url);
        getSupportFragmentManager().beginTransaction().add(R.id.web_fragment, fragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Missing extras come back as null and are passed on unchanged.
        url = getIntent().getStringExtra("extra_url");
        title = getIntent().getStringExtra("extra_title");
        setTitle(title);
        showWebFragment(url);
    }
}
