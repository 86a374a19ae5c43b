/*
 * The sending constructor scans the text left to right, collecting plain characters until an emoji
 * token starts, then flushes them as a text element and adds a face element. parseDraftElems
 * reverses this, and getSummary runs it over the message's own elements.
 */
package com.torletor.onenight.chat;

import android.content.Context;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

import app.core.EmojiTable;

/**
 * Text with emoji: every EmojiTable token in the text travels as a face element holding the
 * token's index, the rest as text elements.
 */
public class TextMessage extends ChatMessage {

    public TextMessage(TIMMessage message) {
        super(message);
    }

    public TextMessage(CharSequence s) {
        super(new TIMMessage());
        String text = s.toString();
        StringBuilder pending = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            // Example: for "ab", then the token at index 2, then "c", the elements are text "ab",
            // face 2, text "c"; i jumps past the token by its length.
            int index = emojiAt(text, i);
            if (index >= 0) {
                addText(pending);
                TIMFaceElem face = new TIMFaceElem();
                face.setIndex(index);
                message.addElement(face);
                i += EmojiTable.emojis[index].length();
            } else {
                pending.append(text.charAt(i));
                i++;
            }
        }
        // Flushes the trailing plain text; an empty input adds no element at all.
        addText(pending);
    }

    private void addText(StringBuilder pending) {
        if (pending.length() > 0) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(pending.toString());
            message.addElement(elem);
            pending.setLength(0);
        }
    }

    private static int emojiAt(String text, int start) {
        // The first matching table entry wins, so if one token is a prefix of a later one, the
        // longer token is matched only if it is listed first.
        for (int i = 0; i < EmojiTable.emojis.length; i++) {
            if (text.startsWith(EmojiTable.emojis[i], start)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The text of draft (or message) elements, with face elements turned back into their tokens.
     */
    public static CharSequence parseDraftElems(List<TIMElem> elems, Context context) {
        StringBuilder builder = new StringBuilder();
        for (TIMElem elem : elems) {
            if (elem instanceof TIMTextElem) {
                builder.append(((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMFaceElem) {
                int index = ((TIMFaceElem) elem).getIndex();
                // Indexes outside the table are dropped rather than shown.
                if (index >= 0 && index < EmojiTable.emojis.length) {
                    builder.append(EmojiTable.emojis[index]);
                }
            }
        }
        return builder.toString();
    }

    @Override
    public String getSummary() {
        List<TIMElem> elems = new ArrayList<>();
        for (int i = 0; i < message.getElementCount(); i++) {
            elems.add(message.getElement(i));
        }
        // parseDraftElems never reads its context, so null is passed.
        return parseDraftElems(elems, null).toString();
    }
}
