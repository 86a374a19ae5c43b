/*
 * Base of the chat bubble types. MessageAdapter asks each message whether it shows a time header,
 * then calls showMessage to fill the shared view holder. Subclasses supply getSummary and may
 * override getText, showMessage and onContentClick. setPreviousMessage must run before binding, or
 * the header is always shown.
 */
package com.torletor.onenight.chat;

import android.content.Context;
import android.view.View;

import com.tencent.imsdk.TIMMessage;

/**
 * One bubble of the chat: wraps a TIMMessage and knows how to show it.
 */
public abstract class ChatMessage {

    /**
     * Messages closer than this (seconds) to the one above share its time header.
     */
    private static final long TIME_GAP = 300;

    protected TIMMessage message;
    private boolean hasTime = true;
    private String content;

    protected ChatMessage(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getTimMessage() {
        return message;
    }

    public String getSenderId() {
        return message.getSender();
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    /**
     * previous: the message shown just above, or null. Decides whether a time header is shown.
     */
    public void setPreviousMessage(TIMMessage previous) {
        // Example: previous at 1000 s and this one at 1200 s gives a gap of 200, not over 300, so
        // no header; at 1301 s the gap of 301 shows one. A gap of exactly 300 shares the header.
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP;
    }

    public boolean hasTime() {
        return hasTime;
    }

    /**
     * Text shown instead of the message itself (e.g. when the server rejected it).
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * One line for lists and notifications.
     */
    public abstract String getSummary();

    /**
     * Fills the bubble. The default shows getText(); media messages override it.
     */
    public void showMessage(MessageAdapter.ViewHolder holder, Context context) {
        holder.image.setVisibility(View.GONE);
        holder.text.setVisibility(View.VISIBLE);
        // Replacement text wins over the message's own text; both views are reset because holders
        // are reused between bubble types.
        holder.text.setText(content != null ? content : getText());
    }

    protected boolean hasContent() {
        return content != null;
    }

    protected CharSequence getText() {
        return getSummary();
    }

    /**
     * Tap on the bubble; nothing by default.
     */
    public void onContentClick(Context context) {
    }
}
