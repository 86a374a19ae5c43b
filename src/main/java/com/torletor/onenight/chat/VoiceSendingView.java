/*
 * An empty LinearLayout whose only job is to be inflated from XML and found by id.
 */
package com.torletor.onenight.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Overlay shown while a voice message is recorded (R.id.voice_sending in activity_chat); the
 * chat only looks it up, so it is a plain container.
 */
public class VoiceSendingView extends LinearLayout {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
