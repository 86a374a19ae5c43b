/*
 * A vertical compound view inflated from view_chat_input. Typing and emoji picking edit the field
 * locally, while send and each media button call into the ChatView given by setChatView, which
 * reads the text back through getText. setInputMode switches between keyboard and emoji panel, and
 * updateSendState hides the media row when the peer cannot receive media. setChatView has to be
 * called before any button is pressed.
 */
package com.torletor.onenight.chat;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.torletor.onenight.R;

import app.core.ChatView;
import app.core.EmojiTable;

/**
 * The chat's input bar: text field, send, emoji panel and the image / camera / video / location
 * buttons, each handing over to the ChatView.
 */
public class ChatInput extends LinearLayout {

    /**
     * Request code of permission requests made for the input (the chat reports a denial).
     */
    public static final int REQUEST_PERMISSION = 100;

    /**
     * NONE and TEXT differ only in whether the keyboard is hidden; both close the emoji panel.
     */
    public enum InputMode {
        TEXT,
        EMOTICON,
        NONE
    }

    /**
     * Null until setChatView; the button listeners dereference it on click.
     */
    private ChatView chatView;
    private EditText editText;
    private GridView emojiPanel;
    private View mediaButtons;

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_chat_input, this);
        editText = findViewById(R.id.input_text);
        emojiPanel = findViewById(R.id.input_emoji_panel);
        mediaButtons = findViewById(R.id.input_media);
        emojiPanel.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, EmojiTable.emojis));
        emojiPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts the tapped token at the cursor, so emoji can go mid-text; TextMessage
                // later splits the text back on these same tokens.
                editText.getText().insert(editText.getSelectionStart(), EmojiTable.emojis[position]);
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field closes the emoji panel; losing focus changes nothing.
                if (hasFocus) {
                    setInputMode(InputMode.TEXT);
                }
            }
        });
        findViewById(R.id.input_emoji).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoji button toggles: with the panel open it goes back to TEXT, otherwise it
                // opens the panel and hides the keyboard.
                setInputMode(emojiPanel.getVisibility() == VISIBLE ? InputMode.TEXT : InputMode.EMOTICON);
            }
        });
        findViewById(R.id.input_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ChatView reads and sends the field's content; this view does not clear the
                // field itself.
                chatView.sendText();
            }
        });
        findViewById(R.id.input_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatView.pickImage();
            }
        });
        findViewById(R.id.input_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatView.takePhoto();
            }
        });
        findViewById(R.id.input_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatView.recordVideo();
            }
        });
        findViewById(R.id.input_location).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatView.chooseLocation();
            }
        });
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * NONE closes the keyboard and the emoji panel, EMOTICON opens the panel instead of the
     * keyboard, TEXT closes the panel.
     */
    public void setInputMode(InputMode mode) {
        emojiPanel.setVisibility(mode == InputMode.EMOTICON ? VISIBLE : GONE);
        // The keyboard is hidden for both EMOTICON and NONE, so the panel never appears under it;
        // TEXT leaves the keyboard as it is.
        if (mode != InputMode.TEXT) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * The peer's capabilities: media can be sent to a peer whose sending is verified or whose app
     * version can show it; text and emoji always.
     */
    public void updateSendState(boolean sendVerified, boolean versionValid) {
        // Example: sendVerified false and versionValid true still shows the media row; only both
        // false hide it.
        mediaButtons.setVisibility(sendVerified || versionValid ? VISIBLE : GONE);
    }
}
