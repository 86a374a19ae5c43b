// Stand-in for com.dailycation.base.widget.UnreadRadioButton (a private widget library, not served
// here): a RadioButton that draws an unread count badge at its top right corner.
package com.dailycation.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class UnreadRadioButton extends RadioButton {
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int unreadCount;

    public UnreadRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot.setColor(Color.RED);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(getTextSize() * 0.7f);
    }

    /** The badge is drawn while count is above 0. */
    public void setUnreadCount(int count) {
        unreadCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (unreadCount <= 0) return;
        float r = text.getTextSize() * 0.8f;
        float cx = getWidth() - r;
        canvas.drawCircle(cx, r, r, dot);
        canvas.drawText(String.valueOf(unreadCount), cx, r - (text.ascent() + text.descent()) / 2, text);
    }
}
