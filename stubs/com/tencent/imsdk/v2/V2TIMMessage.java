// Stand-in for the Tencent IM SDK (imsdk 5.1.62): V2 view of a stored message (typed by its first element).
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_LOCATION = 7;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;

    private final long timestamp;
    private final TIMElem first;

    V2TIMMessage(TIMMessage msg) {
        this.timestamp = msg.timestamp();
        this.first = msg.getElement(0);
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        if (first == null) return V2TIM_ELEM_TYPE_NONE;
        switch (first.getType()) {
            case Text: return V2TIM_ELEM_TYPE_TEXT;
            case Custom: return V2TIM_ELEM_TYPE_CUSTOM;
            case Image: return V2TIM_ELEM_TYPE_IMAGE;
            case Sound: return V2TIM_ELEM_TYPE_SOUND;
            case Video: return V2TIM_ELEM_TYPE_VIDEO;
            case File: return V2TIM_ELEM_TYPE_FILE;
            case Location: return V2TIM_ELEM_TYPE_LOCATION;
            case Face: return V2TIM_ELEM_TYPE_FACE;
            // Any other element type gives NONE in this stub, which defines no GROUP_TIPS
            // constant, unlike the SDK, whose V2TIMMessage reports a group tips element as
            // V2TIM_ELEM_TYPE_GROUP_TIPS.
            default: return V2TIM_ELEM_TYPE_NONE;
        }
    }

    /** Null unless the type is TEXT. */
    public V2TIMTextElem getTextElem() {
        return first instanceof TIMTextElem ? new V2TIMTextElem(((TIMTextElem) first).getText()) : null;
    }
}
