/*
 * Runs a secrets feed screen whose list content comes from an embedded SecretFragment. onCreate
 * sets the layout, binds the view fields and then calls initViews. initViews sets up the toolbar,
 * the two list layouts, the add button and the "my" checkbox. The checkbox and the result of the
 * publish screen both reload the fragment, and both choose between loadUserFeed and loadFirstPage
 * from the checkbox state.
 */
package com.torletor.onenight.ui.secrets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torletor.onenight.R;

import base.BaseActivity;

public class SecretsActivity extends BaseActivity {
    @BindView(R.id.toolBar)
    Toolbar toolbar;
    @BindView(R.id.rv_tags)
    RecyclerView rvTags;
    @BindView(R.id.rv_secrets)
    RecyclerView rvSecrets;
    @BindView(R.id.btn_my)
    CheckBox btnMy;
    /**
     * Found in the layout during initViews, not created here; the checkbox listener and
     * onActivityResult both call it, so it must be set before either can fire.
     */
    SecretFragment secretFragment;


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
        // Tags scroll sideways, while the secrets list below uses the default vertical
        // LinearLayoutManager.
        rvTags.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvSecrets.setLayoutManager(layoutManager);

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPublishSecret();
            }
        });
        // The listener below calls secretFragment directly, so the layout must contain fm_secret
        // and it must be a SecretFragment.
        secretFragment = (SecretFragment) getSupportFragmentManager().findFragmentById(R.id.fm_secret);
        btnMy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked loads the user feed and unchecked loads the first page of all users.
                if (isChecked) {
                    secretFragment.loadUserFeed();
                } else {
                    secretFragment.loadFirstPage();
                }
            }
        });
    }

    public void openPublishSecret() {
        Intent intent = new Intent(context, PubSecretActivity.class);
        // The same request-code constant is matched in onActivityResult, so the feed reloads only
        // when this screen returns RESULT_OK.
        startActivityForResult(intent, PubSecretActivity.requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A published secret shows at the top of the feed the toggle selects.
        if (requestCode == PubSecretActivity.requestCode && resultCode == RESULT_OK) {
            // The checkbox is read when the publish screen returns, not when it was opened, so a
            // change made in between decides which feed reloads.
            if (btnMy.isChecked()) {
                secretFragment.loadUserFeed();
            } else {
                secretFragment.loadFirstPage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secrets);
        ButterKnife.bind(this);
        // Must follow ButterKnife.bind, because initViews dereferences the bound toolbar, lists
        // and checkbox.
        initViews();
    }
}
