/*
 * Maps IM SDK messages to the app's chat item classes and to short text for conversation rows.
 * Both choose by element type, and anything unrecognised falls to a default instead of failing.
 */
package app.core;

import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.torletor.onenight.chat.ChatMessage;
import com.torletor.onenight.chat.FileMessage;
import com.torletor.onenight.chat.ImageMessage;
import com.torletor.onenight.chat.LocationMessage;
import com.torletor.onenight.chat.SignalMessage;
import com.torletor.onenight.chat.TextMessage;
import com.torletor.onenight.chat.VideoMessage;

/**
 * Turns IM messages into chat items and one-line summaries.
 */
public class MessageUtil {

    /**
     * Summary of a conversation's last message; the bracket texts are the ones the chat pushes.
     */
    public static String getMessageSummary(V2TIMMessage message) {
        // Text messages return their own text, and every other listed type returns a fixed bracket
        // label.
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return message.getTextElem().getText();
            case V2TIMMessage.V2TIM_ELEM_TYPE_FACE:
                return "[Emoji]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return "[Image]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                return "[Video]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION:
                return "[Location]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                return "[File]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return "[Voice]";
            default:
                // Custom and any other unlisted type give an empty summary, never null.
                return "";
        }
    }

    /**
     * The chat item for a message, by the type of its first element. Never null: a message
     * without a known element becomes a (possibly empty) text item.
     */
    public static ChatMessage createMessageItem(TIMMessage message) {
        // Only the first element decides, and a message with no elements counts as Invalid, so it
        // becomes a TextMessage. A message whose elements are an image and then text becomes an
        // ImageMessage.
        TIMElemType type = message.getElementCount() > 0 ? message.getElement(0).getType() : TIMElemType.Invalid;
        switch (type) {
            case Image:
                return new ImageMessage(message);
            case Video:
                return new VideoMessage(message);
            case File:
                return new FileMessage(message);
            case Location:
                return new LocationMessage(message);
            // Custom elements are shown as SignalMessage items.
            case Custom:
                return new SignalMessage(message);
            default:
                return new TextMessage(message);
        }
    }
}
