/*
 * Shows the conversation list under a toolbar with a back button.
 */
package com.torletor.onenight.ui.message;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.torletor.onenight.R;

import app.core.ConversationFragment;
import base.BaseActivity;

/**
 * The conversation list screen: a toolbar with back navigation over ConversationFragment.
 */
public class ChatListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        Toolbar toolbar = findViewById(R.id.chat_list_toolbar);
        toolbar.setTitle(R.string.chat_list_title);
        setupToolbar(toolbar);
        showBackButton();
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and adding again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_list_container, new ConversationFragment())
                    .commit();
        }
    }
}
