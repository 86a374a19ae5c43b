/*
 * Decodes the first element's custom data once, in the constructor; callers read the result
 * through getSignalType, and the summary is empty.
 */
package com.torletor.onenight.chat;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

/**
 * A control message carried in a custom element whose data is the name of a SignalType
 * (e.g. "TYPING"); anything else is INVALID.
 */
public class SignalMessage extends ChatMessage {

    public enum SignalType {
        TYPING,
        INVALID
    }

    private SignalType signalType = SignalType.INVALID;

    public SignalMessage(TIMMessage message) {
        super(message);
        byte[] data = ((TIMCustomElem) message.getElement(0)).getData();
        if (data != null) {
            try {
                // valueOf is case-sensitive and throws for unknown names, so "typing" or "PING"
                // become INVALID, as does missing data.
                signalType = SignalType.valueOf(new String(data, "UTF-8"));
            } catch (Exception e) {
                signalType = SignalType.INVALID;
            }
        }
    }

    public SignalType getSignalType() {
        return signalType;
    }

    @Override
    public String getSummary() {
        return "";
    }
}
